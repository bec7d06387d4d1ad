/*
 * Tests FaceCaptureActivity on its own in enrol and verify modes, and the profile tab's face
 * enrolment flow. capture builds the activity with the given mode extra and runs it to resumed.
 * Results coming back to the profile are fed through Robolectric's activity shadow rather than a
 * real camera.
 */
package com.fenralin.absensi

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.fenralin.absensi.ui.face.FaceCaptureActivity
import com.fenralin.absensi.ui.profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FaceTest : AppTest() {

    private fun capture(mode: String?): FaceCaptureActivity {
        val intent = Intent(app, FaceCaptureActivity::class.java).putExtra(FaceCaptureActivity.EXTRA_MODE, mode)
        return Robolectric.buildActivity(FaceCaptureActivity::class.java, intent).setup().get()
    }

    /** CameraX's provider is process-wide: each test brings up its own. */
    @After
    fun shutDownCamera() {
        // Both get calls block until the provider exists and has shut down, so no camera session
        // is left for the next test.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().get()
    }

    @Test
    fun enrollModeTextsAndCancel() {
        val screen = capture(FaceCaptureActivity.MODE_ENROLL)
        assertEquals("Daftarkan Wajah", screen.text(R.id.title))
        assertEquals("SIMPAN WAJAH", screen.text(R.id.btnConfirm))
        // The confirm button starts out disabled.
        assertFalse(screen.requireViewById<View>(R.id.btnConfirm).isEnabled)
        screen.requireViewById<View>(R.id.btnCancel).performClick()
        assertTrue(screen.isFinishing)
        // Cancelling finishes with RESULT_CANCELED and no result data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertNull(shadowOf(screen).resultIntent)
    }

    @Test
    fun withoutCameraTheScreenShowsTheFailure() {
        val screen = capture(FaceCaptureActivity.MODE_VERIFY)
        assertEquals("Verifikasi Wajah", screen.text(R.id.title))
        // No camera is available here, so opening it fails and the status view reports the
        // failure.
        waitUntil { screen.requireViewById<View>(R.id.faceStatus).visibility == View.VISIBLE }
        assertTrue(screen.text(R.id.faceStatus).startsWith("Gagal membuka kamera"))
    }

    @Test
    fun profileShowsUserAndEnrolsTheFace() {
        serve(lock = true, face = true)
        signIn()
        val main = launchMain()
        main.selectTab(R.id.profileFragment)
        waitUntil { main.currentTab() is ProfileFragment && main.findViewById<View>(R.id.faceStatusText) != null }
        // These are the initials of the first user's two-word name, upper-cased.
        assertEquals("BS", main.text(R.id.avatar))
        assertEquals("Karyawan", main.text(R.id.role))
        // The details show the employee code, the 100 m lock radius and the face flag, one per
        // line.
        assertEquals("NIP: EMP-7\nLock lokasi: radius 100 m\nVerifikasi wajah aktif", main.text(R.id.details))
        // The face status text is filled in later, so it gets its own wait.
        waitUntil { main.text(R.id.faceStatusText) == "Belum Terdaftar" }

        main.requireViewById<View>(R.id.btnFace).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // The profile asks the capture screen for enrol mode.
        assertEquals(FaceCaptureActivity.MODE_ENROLL, request.getStringExtra(FaceCaptureActivity.EXTRA_MODE))
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(FaceCaptureActivity.EXTRA_VERIFIED, true))
        waitUntil { main.text(R.id.faceStatusText) == "✓ Wajah Terdaftar" }
        // The enrolment time comes from the test clock, 07:55.
        assertTrue(main.text(R.id.faceStatusSub).startsWith("Terdaftar sejak 17 Des 2026, 07:55."))
        // Once the face is enrolled, the enrol button is hidden.
        assertEquals(View.GONE, main.requireViewById<View>(R.id.btnFace).visibility)
    }
}
