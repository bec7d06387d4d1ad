/*
 * Shows the signed-in user's profile, parsed from JSON cached in TokenStore, plus a
 * face-enrollment status fetched from the server on every resume. The enroll button opens
 * FaceCaptureActivity in enroll mode, and only an OK result triggers the server registration call,
 * after which the status is reloaded. Logout asks the server to end the session, clears local
 * token data whatever the outcome, and opens LoginActivity. The binding exists only between
 * onCreateView and onDestroyView, and the network calls run in the view lifecycle scope, so they
 * are cancelled along with the view.
 */
package com.fenralin.absensi.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenralin.absensi.R
import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.TokenStore
import com.fenralin.absensi.data.UserDto
import com.fenralin.absensi.databinding.FragmentProfileBinding
import com.fenralin.absensi.ui.face.FaceCaptureActivity
import com.fenralin.absensi.ui.login.LoginActivity
import com.google.gson.Gson
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws if read outside the view's lifetime, so use it only while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment starts.
     */
    private val faceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == Activity.RESULT_OK) registerFace()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing or malformed JSON yields null, so the profile fields keep their layout defaults
        // instead of crashing.
        val user = TokenStore.userJson(requireContext())?.let {
            runCatching { Gson().fromJson(it, UserDto::class.java) }.getOrNull()
        }
        user?.let { render(it) }

        binding.btnFace.setOnClickListener {
            faceLauncher.launch(
                Intent(requireContext(), FaceCaptureActivity::class.java)
                    .putExtra(FaceCaptureActivity.EXTRA_MODE, FaceCaptureActivity.MODE_ENROLL)
            )
        }
        binding.btnLogout.setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the status after returning from the capture screen or reopening
        // the page.
        loadFaceStatus()
    }

    private fun loadFaceStatus() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { ApiProvider.get(ctx).faceStatus() }
                .onSuccess { renderFace(it.registered, it.enrolledAt) }
                .onFailure {
                    // With the status unknown, the enroll button is hidden so enrollment cannot be
                    // attempted blindly.
                    binding.faceStatusText.text = "Gagal memuat status"
                    binding.faceStatusSub.text = "Periksa koneksi ke server, lalu buka kembali halaman ini."
                    binding.btnFace.visibility = View.GONE
                }
        }
    }

    private fun renderFace(registered: Boolean, enrolledAt: String?) {
        if (registered) {
            binding.faceStatusText.text = "✓ Wajah Terdaftar"
            binding.faceStatusText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.success)
            )
            binding.faceStatusSub.text = buildString {
                if (enrolledAt != null) append("Terdaftar sejak ${formatDate(enrolledAt)}.\n")
                append("Pendaftaran hanya sekali — reset wajah hanya bisa dilakukan superadmin.")
            }
            // Enrollment is one-time, so the button stays hidden once the server reports a
            // registered face.
            binding.btnFace.visibility = View.GONE
        } else {
            binding.faceStatusText.text = "Belum Terdaftar"
            binding.faceStatusText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.warning)
            )
            binding.faceStatusSub.text = "Daftarkan wajahmu sekali untuk verifikasi biometrik saat absen."
            binding.btnFace.visibility = View.VISIBLE
        }
    }

    private fun registerFace() {
        val ctx = requireContext()
        // Disabled while the request runs to block duplicate submissions; it is re-enabled after
        // either outcome, and loadFaceStatus then decides whether it stays visible.
        binding.btnFace.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { ApiProvider.get(ctx).faceRegister() }
                .onSuccess {
                    Toast.makeText(ctx, it.message ?: "Wajah berhasil didaftarkan.", Toast.LENGTH_LONG).show()
                }
                .onFailure {
                    Toast.makeText(ctx, ApiProvider.friendlyError(ctx, it), Toast.LENGTH_LONG).show()
                }
            binding.btnFace.isEnabled = true
            loadFaceStatus()
        }
    }

    /**
     * Timestamps with an offset are shown with Indonesian month abbreviations, while any string
     * that fails to parse, such as one without an offset, is returned unchanged.
     */
    private fun formatDate(iso: String): String = runCatching {
        OffsetDateTime.parse(iso).format(DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale("id", "ID")))
    }.getOrDefault(iso)

    private fun render(user: UserDto) {
        // Initials come from the first two non-blank words, so "ana  budi sari" gives "AB". A null
        // name gives "?", but an empty name gives an empty string.
        binding.avatar.text = user.name?.split(" ")?.filter { it.isNotBlank() }?.take(2)
            ?.joinToString("") { it.first().uppercaseChar().toString() } ?: "?"
        binding.name.text = user.name ?: "—"
        binding.email.text = user.email ?: "—"
        // Any other role value, including null, is shown as the employee label.
        binding.role.text = when (user.role) {
            "super_admin" -> "Super Admin"
            "admin" -> "Admin"
            else -> "Karyawan"
        }
        binding.position.text = user.position ?: "—"
        binding.company.text = user.company?.name ?: "—"

        val details = buildString {
            user.employeeCode?.let { appendLine("NIP: $it") }
            user.company?.let { c ->
                if (c.useLocationLock && c.latitude != null) {
                    appendLine("Lock lokasi: radius ${c.radiusMeters ?: 0} m")
                }
                if (c.useFaceBiometric) appendLine("Verifikasi wajah aktif")
            }
        }
        // Removes the trailing newline left by appendLine; details stay empty when no fields
        // apply.
        binding.details.text = details.trimEnd('\n')
    }

    private fun logout() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed server logout is ignored, so the local session is still cleared.
            runCatching { ApiProvider.get(ctx).logout() }
            TokenStore.clear(ctx)
            startActivity(Intent(ctx, LoginActivity::class.java))
            // Finishing the host activity keeps Back from returning to the profile.
            activity?.finish()
        }
    }

    /**
     * Clearing the reference stops the fragment from holding destroyed views.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
