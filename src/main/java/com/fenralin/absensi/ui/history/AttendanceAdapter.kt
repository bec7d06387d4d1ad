/*
 * Turns a list of attendance records into rows showing a localised date, check-in and check-out
 * times, an on-time or late badge, face and distance details, and hours worked. ListAdapter diffs
 * each submitted list with DIFF, matching rows by id and rebinding only those whose contents
 * changed. Any missing field is shown as a dash rather than left blank.
 */
package com.fenralin.absensi.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenralin.absensi.R
import com.fenralin.absensi.data.AttendanceDto
import com.fenralin.absensi.databinding.ItemAttendanceBinding
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class AttendanceAdapter : ListAdapter<AttendanceDto, AttendanceAdapter.VH>(DIFF) {

    class VH(val binding: ItemAttendanceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAttendanceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val b = holder.binding

        // date (expects yyyy-MM-dd)
        b.date.text = runCatching {
            // Parsing accepts only ISO yyyy-MM-dd. A null or differently formatted value throws,
            // runCatching turns that into null, and the row shows the raw string instead, or a
            // dash if it is null.
            LocalDate.parse(item.date)
                .format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale("id", "ID")))
        }.getOrNull() ?: item.date ?: "—"

        // subtitle time range
        b.time.text = "Masuk ${item.checkIn ?: "—"}  •  Pulang ${item.checkOut ?: "—"}"

        // badge
        val late = item.status == "late"
        /**
         * Only a status of exactly "late" gets the amber badge. A late record with no minutes
         * shows "TELAT 0 mnt".
         */
        b.badge.text = if (late) "TELAT ${item.lateMinutes ?: 0} mnt" else "HADIR"
        b.badge.setBackgroundResource(if (late) R.drawable.bg_badge_amber else R.drawable.bg_badge_green)

        // extra: face check + check-in distance
        val extra = buildString {
            if (item.faceVerified) append("Wajah ✓")
            item.distanceIn?.let {
                // The separator is added only when the face mark came first. A verified record at
                // distance 12 gives "Wajah ✓ • 12 m"; an unverified one gives "12 m".
                if (isNotEmpty()) append(" • ")
                append("$it m")
            }
        }
        b.extra.text = extra.ifEmpty { "—" }

        // working hours
        b.workHours.text = item.workMinutes?.let {
            // Minutes become hours with one decimal place, so 90 gives "1.5 jam". The device
            // locale decides the decimal mark.
            String.format(Locale.getDefault(), "%.1f", it / 60f) + " jam"
        } ?: "—"
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AttendanceDto>() {
            override fun areItemsTheSame(a: AttendanceDto, b: AttendanceDto) = a.id == b.id
            override fun areContentsTheSame(a: AttendanceDto, b: AttendanceDto) = a == b
        }
    }
}
