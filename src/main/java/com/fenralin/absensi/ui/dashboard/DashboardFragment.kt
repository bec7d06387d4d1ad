/*
 * Drives the attendance dashboard, where a tap on check-in or check-out runs a chain of permission
 * checks, an optional GPS fix and an optional face capture before it calls the view model. The
 * chosen action and the fetched coordinates sit in two fields, because the permission and
 * activity-result callbacks fire later, outside the click handler. Company flags come from the
 * view model's cached today response, so the chain works only once loadToday has filled it. That
 * same response also decides which button is shown, the three stat cards and the location summary,
 * while a posted runnable ticks the clock while the fragment is resumed.
 */
package com.fenralin.absensi.ui.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fenralin.absensi.MainActivity
import com.fenralin.absensi.R
import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.AttendanceDto
import com.fenralin.absensi.data.CompanyDto
import com.fenralin.absensi.data.TodayResponse
import com.fenralin.absensi.databinding.FragmentDashboardBinding
import com.fenralin.absensi.ui.face.FaceCaptureActivity
import com.fenralin.absensi.util.LocationHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * All flows read the company lock flags through company(), so a tap made before the first load
 * finishes stops with a toast and no request.
 */
class DashboardFragment : Fragment() {

    private var _binding: FragmentDashboardBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so asynchronous callbacks must check
     * _binding first.
     */
    private val binding get() = _binding!!
    private val viewModel: DashboardViewModel by viewModels()

    // Shared state across the permission -> location -> face chain.
    private var pendingAction: String? = null   // "in" | "out"
    /**
     * Set only on the location-lock path and cleared only by the face result handler, which
     * carries it across the trip to the camera screen.
     */
    private var pendingLatLng: Pair<Double, Double>? = null

    /**
     * Re-posts itself every 1000 ms on the root view. onResume starts it and onPause removes it,
     * so it never runs after the view is destroyed.
     */
    private val clockRunnable = object : Runnable {
        override fun run() {
            updateClock()
            binding.root.postDelayed(this, 1000)
        }
    }

    // Hasil dari FaceCaptureActivity: berhasil -> face_verified = true.
    private val faceLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val verified = result.resultCode == Activity.RESULT_OK &&
            result.data?.getBooleanExtra(FaceCaptureActivity.EXTRA_VERIFIED, false) == true
        // A failed or cancelled capture still submits the check-in, with facePassed false, so the
        // server decides what an unverified check-in means.
        val action = pendingAction
        if (action == "in") {
            val loc = pendingLatLng
            pendingLatLng = null
            startAttendance(loc?.first, loc?.second, verified, action)
        }
    }

    /**
     * Both permission launchers resume the same proceedWithAction, which reads pendingAction again
     * rather than taking it as an argument.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) proceedWithAction() else
            Toast.makeText(requireContext(), "Izin lokasi diperlukan untuk absen.", Toast.LENGTH_LONG).show()
    }

    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) proceedWithAction() else
            Toast.makeText(requireContext(), "Izin kamera diperlukan untuk verifikasi wajah.", Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The action is stored before the permission check because a permission dialog may
        // interrupt the flow and return through a launcher callback.
        binding.btnCheckIn.setOnClickListener {
            pendingAction = "in"
            requirePermissionsAndProceed()
        }
        binding.btnCheckOut.setOnClickListener {
            pendingAction = "out"
            requirePermissionsAndProceed()
        }

        viewModel.loading.observe(viewLifecycleOwner) { binding.progress.visibility = if (it) View.VISIBLE else View.GONE }
        // Disabling both buttons while a submit is running stops a second check-in or check-out
        // from being sent twice.
        viewModel.submitting.observe(viewLifecycleOwner) { busy ->
            binding.btnCheckIn.isEnabled = !busy
            binding.btnCheckOut.isEnabled = !busy
        }
        viewModel.today.observe(viewLifecycleOwner) { renderToday(it) }
        // After the toast, clearMessage is called and the observer skips the null that follows, so
        // the same toast is not shown again when the view is recreated.
        viewModel.message.observe(viewLifecycleOwner) {
            if (it != null) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                viewModel.clearMessage()
            }
        }
        // Errors are shown the same way as messages, and this observer also calls clearMessage.
        viewModel.error.observe(viewLifecycleOwner) {
            if (it != null) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                viewModel.clearMessage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting, rather than calling updateClock directly, starts the tick on the UI thread, and
        // loadToday refreshes the buttons each time the screen comes back.
        binding.root.post(clockRunnable)
        viewModel.loadToday()
    }

    override fun onPause() {
        super.onPause()
        binding.root.removeCallbacks(clockRunnable)
    }

    private fun updateClock() {
        val now = Date()
        binding.clock.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now)
        // The date always uses the Indonesian locale for day and month names, while the time
        // follows the device locale.
        binding.dateText.text = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("id", "ID")).format(now)
    }

    /**
     * Returns null until the first today response arrives, and the callers below treat null as
     * both locks being off.
     */
    private fun company() = viewModel.today.value?.company

    /** Pastikan izin lokasi & kamera (sesuai lock perusahaan), lalu lanjut. */
    private fun requirePermissionsAndProceed() {
        val ctx = requireContext()
        val hasLocationPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCameraPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val useLoc = company()?.useLocationLock == true
        val useFace = company()?.useFaceBiometric == true

        // At most one permission is requested per tap. When both are missing, location goes first,
        // and its grant callback goes straight to proceedWithAction.
        when {
            useLoc && !hasLocationPermission -> locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            useFace && !hasCameraPermission -> cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            else -> proceedWithAction()
        }
    }

    /**
     * Fetch lokasi GPS dulu bila company butuh lock lokasi. Jika gagal,
     * hentikan dengan pesan jelas.
     */
    private fun proceedWithAction() {
        // Returns silently if no button has set an action.
        val action = pendingAction ?: return
        val co = company()
        if (co == null) {
            Toast.makeText(requireContext(), "Data perusahaan masih dimuat. Tunggu sebentar, lalu coba lagi.", Toast.LENGTH_LONG).show()
            return
        }
        val useLoc = co.useLocationLock
        val useFace = co.useFaceBiometric

        // The location fix is asynchronous, so the rest of this branch runs later inside the
        // callback.
        if (useLoc) {
            LocationHelper.getCurrentLocation(requireContext()) { loc ->
                // The user may have left the screen before the fix arrived; its view is gone then.
                if (_binding == null) return@getCurrentLocation
                if (loc == null) {
                    Toast.makeText(requireContext(), "Gagal mengambil lokasi GPS. Pastikan GPS aktif, lalu coba lagi.", Toast.LENGTH_LONG).show()
                    return@getCurrentLocation
                }
                // Stored before the face screen opens, because faceLauncher reads the coordinates
                // only after the capture returns.
                pendingLatLng = loc.latitude to loc.longitude
                // Check-in + verifikasi wajah: buka kamera selfie dulu.
                // Check-out / tanpa face: submit langsung dengan lokasi.
                if (action == "in" && useFace) {
                    launchFaceOrWarn()
                } else {
                    // Check-out never asks for a face, so it is sent right away with facePassed
                    // false.
                    startAttendance(loc.latitude, loc.longitude, facePassed = false, action)
                }
            }
        } else {
            if (action == "in" && useFace) {
                launchFaceOrWarn()
            } else {
                startAttendance(null, null, facePassed = false, action)
            }
        }
    }

    /**
     * Pra-cek pendaftaran wajah sebelum membuka kamera: kalau belum terdaftar,
     * beri panduan lalu arahkan pengguna ke menu Profil untuk daftar wajah.
     */
    private fun launchFaceOrWarn() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // Any network or parse failure becomes null, and null falls through to opening the
            // camera, so only an explicit "not registered" answer shows the dialog.
            val registered = runCatching { ApiProvider.get(ctx).faceStatus().registered }.getOrNull()
            if (registered == false) {
                showFaceNotRegisteredDialog()
            } else {
                faceLauncher.launch(Intent(ctx, FaceCaptureActivity::class.java))
            }
        }
    }

    private fun showFaceNotRegisteredDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Wajah Belum Terdaftar")
            .setMessage(
                "Kamu belum mendaftarkan wajah untuk verifikasi biometrik. " +
                    "Daftarkan wajahmu dulu di menu Profil (cukup sekali), agar absen bisa diverifikasi."
            )
            .setNegativeButton("Batal", null)
            .setPositiveButton("Daftarkan Wajah") { _, _ ->
                (activity as? MainActivity)?.selectTab(R.id.profileFragment)
            }
            .show()
    }

    /**
     * Every call passes null as the last check-in argument, and only check-in takes that fourth
     * value.
     */
    private fun startAttendance(lat: Double?, lng: Double?, facePassed: Boolean, action: String) {
        if (action == "in") {
            viewModel.checkIn(lat, lng, facePassed, null)
        } else {
            viewModel.checkOut(lat, lng, facePassed)
        }
    }

    private fun renderToday(resp: TodayResponse?) {
        if (resp == null) return
        binding.companyName.text = resp.company?.name ?: "—"

        val att = resp.attendance
        val co = resp.company
        val hasIn = att?.checkIn != null
        val hasOut = att?.checkOut != null

        // Tampilkan hanya tombol aksi yang relevan.
        binding.btnCheckIn.visibility = if (hasIn) View.GONE else View.VISIBLE
        // Check-out appears only between a check-in and a check-out, so both buttons are hidden
        // once the day is complete.
        binding.btnCheckOut.visibility = if (hasIn && !hasOut) View.VISIBLE else View.GONE

        renderStats(att, co)
        binding.companyInfo.text = locationLine(att, co)
    }

    /** Isi 3 kartu statistik: Masuk, Pulang, Verifikasi Wajah. */
    private fun renderStats(att: AttendanceDto?, co: CompanyDto?) {
        // A "late" status turns the check-in time the warning color, and every other status,
        // including no record, uses the success color.
        val late = att?.status == "late"
        binding.statCheckIn.text = att?.checkIn ?: "—"
        binding.statCheckIn.setTextColor(
            ContextCompat.getColor(requireContext(), if (late) R.color.warning else R.color.success)
        )
        binding.statCheckOut.text = att?.checkOut ?: "—"

        // With biometrics on: a verified record shows "Terverifikasi", an unverified record shows
        // "Tanpa wajah", and no record yet shows "Wajib". With biometrics off it shows "Tidak
        // aktif".
        val (faceLabel, faceColor) = when {
            co?.useFaceBiometric == true -> {
                when {
                    att?.faceVerified == true -> "Terverifikasi" to R.color.primary
                    att != null -> "Tanpa wajah" to R.color.text_secondary
                    else -> "Wajib" to R.color.primary
                }
            }
            else -> "Tidak aktif" to R.color.text_secondary
        }
        binding.statFace.text = faceLabel
        binding.statFace.setTextColor(ContextCompat.getColor(requireContext(), faceColor))
    }

    private fun locationLine(att: AttendanceDto?, co: CompanyDto?): String {
        // A recorded check-in distance takes precedence over the company flags, so 42 gives "Dalam
        // radius kantor · 42 m".
        if (att != null && att.distanceIn != null) {
            return "Dalam radius kantor · ${att.distanceIn} m"
        }
        val parts = mutableListOf<String>()
        // A null radius shows as 0. With a radius of 100 and face on as well, the line reads "Lock
        // lokasi aktif (radius 100 m) • Verifikasi wajah aktif".
        if (co?.useLocationLock == true) parts.add("Lock lokasi aktif (radius ${co.radiusMeters ?: 0} m)")
        if (co?.useFaceBiometric == true) parts.add("Verifikasi wajah aktif")
        return if (parts.isEmpty()) "Absensi tanpa lock lokasi / wajah" else parts.joinToString(" • ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here is what the _binding null check in the location callback
        // relies on.
        _binding = null
    }
}
