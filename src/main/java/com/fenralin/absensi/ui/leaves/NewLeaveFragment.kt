/*
 * Shows a dialog where the user picks a leave type, start and end dates and a reason, then sends a
 * leave request to the API. onCreateDialog inflates the binding, fills the type spinner and wires
 * the date fields to pickers. It also hooks the positive button to submit() once the dialog is
 * shown. submit() validates input and sends the request in the fragment's lifecycle scope. On
 * success it posts RESULT_SENT to the parent fragment manager and dismisses; on failure the dialog
 * stays open with a toast.
 */
package com.fenralin.absensi.ui.leaves

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.LeaveRequest
import com.fenralin.absensi.databinding.DialogNewLeaveBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

class NewLeaveFragment : DialogFragment() {

    private var _binding: DialogNewLeaveBinding? = null
    /**
     * Throws if read before onCreateDialog inflates the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    /**
     * Both dates start as today, so an untouched form asks for a single day.
     */
    private var startDate: LocalDate = LocalDate.now()
    private var endDate: LocalDate = LocalDate.now()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogNewLeaveBinding.inflate(layoutInflater)

        // Labels are listed in the order izin, sakit, cuti_tahunan, and submit() maps positions
        // back to codes by that same order, so both must change together.
        binding.type.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            listOf("izin", "sakit", "cuti_tahunan").map { labelOf(it) },
        )
        updateDateLabels()

        binding.startDate.setOnClickListener {
            showDatePicker { startDate = it; updateDateLabels() }
        }
        binding.endDate.setOnClickListener {
            showDatePicker { endDate = it; updateDateLabels() }
        }

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Ajukan Izin / Cuti")
            .setView(binding.root)
            .setNegativeButton("Batal", null)
            .setPositiveButton("Kirim", null)
            .create()

        // Replace the positive button's listener so the dialog stays open until submit succeeds
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
        }

        return dialog
    }

    /**
     * The picker opens on today, not on the current choice. DatePickerDialog counts months from
     * zero, hence monthValue - 1 going in and m + 1 coming out, so March goes in as 2 and comes
     * back as 3.
     */
    private fun showDatePicker(onPicked: (LocalDate) -> Unit) {
        val now = LocalDate.now()
        DatePickerDialog(
            requireContext(),
            { _, y, m, d -> onPicked(LocalDate.of(y, m + 1, d)) },
            now.year, now.monthValue - 1, now.dayOfMonth,
        ).show()
    }

    private fun updateDateLabels() {
        // The full month name follows the device's default locale.
        val fmt = DateTimeFormatter.ofPattern("dd MMMM yyyy")
        binding.startDate.text = startDate.format(fmt)
        binding.endDate.text = endDate.format(fmt)
    }

    private fun submit() {
        // A null field becomes an empty string, so a missing or whitespace-only reason fails the
        // check and the dialog stays open.
        val reason = binding.reason.text?.toString()?.trim().orEmpty()
        if (reason.isBlank()) {
            Toast.makeText(requireContext(), "Alasan wajib diisi.", Toast.LENGTH_SHORT).show()
            return
        }
        // Equal start and end dates pass; only an end before the start is rejected.
        if (endDate.isBefore(startDate)) {
            Toast.makeText(
                requireContext(),
                "Tanggal selesai tidak boleh sebelum tanggal mulai.",
                Toast.LENGTH_SHORT,
            ).show()
            return
        }

        // Position 0, or no selection (-1), falls back to "izin".
        val type = when (binding.type.selectedItemPosition) {
            1 -> "sakit"
            2 -> "cuti_tahunan"
            else -> "izin"
        }

        // The success path dismisses the dialog with the spinner still visible, while the catch
        // hides it again for a retry.
        binding.submitProgress.visibility = View.VISIBLE

        // A dialog-only fragment has no view, so its own lifecycle scopes the request.
        lifecycleScope.launch {
            try {
                val api = ApiProvider.get(requireContext())
                // LocalDate.toString() sends each date in ISO yyyy-MM-dd form.
                api.createLeave(
                    LeaveRequest(
                        type = type,
                        startDate = startDate.toString(),
                        endDate = endDate.toString(),
                        reason = reason,
                    ),
                )
                Toast.makeText(
                    requireContext(),
                    "Pengajuan berhasil dikirim.",
                    Toast.LENGTH_LONG,
                ).show()
                // The bundle is empty; listeners on the parent fragment manager learn of success
                // from the key alone.
                parentFragmentManager.setFragmentResult(RESULT_SENT, Bundle())
                dismiss()
            } catch (e: Exception) {
                binding.submitProgress.visibility = View.GONE
                Toast.makeText(
                    requireContext(),
                    ApiProvider.friendlyError(requireContext(), e),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    companion object {
        /** Fragment result that the dialog sets on its parent once a request is sent. */
        const val RESULT_SENT = "leave_sent"

        /**
         * Unknown codes get the "Izin" label, matching submit()'s fallback to "izin".
         */
        internal fun labelOf(type: String): String = when (type) {
            "izin" -> "Izin"
            "sakit" -> "Sakit"
            "cuti_tahunan" -> "Cuti Tahunan"
            else -> "Izin"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not hold them after they are destroyed.
        _binding = null
    }
}
