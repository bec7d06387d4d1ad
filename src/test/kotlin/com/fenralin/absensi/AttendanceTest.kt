/*
 * Drives the dashboard's check-in and check-out against the test server and checks both the screen
 * and what the server stored. dashboard signs in, grants location and camera permission, and waits
 * for the first load. tap clicks a button and, when given an offset, feeds a GPS fix that far
 * north of the office. The cases cover the location radius, face verification, a fix that arrives
 * after leaving the tab, and the history list.
 */
package com.fenralin.absensi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenralin.absensi.ui.face.FaceCaptureActivity
import com.fenralin.absensi.ui.history.HistoryFragment
import com.fenralin.absensi.ui.profile.ProfileFragment
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AttendanceTest : AppTest() {

    private fun dashboard(): MainActivity {
        signIn()
        // Permissions are granted up front, since none of these tests covers a refused permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val main = launchMain()
        // The company name comes from the server, so seeing it means the first load has finished.
        waitUntil { main.text(R.id.companyName) == "PT Maju Jaya" }
        return main
    }

    private fun tap(main: MainActivity, button: Int, latOffset: Double? = null) {
        main.requireViewById<View>(button).performClick()
        if (latOffset != null) sendFix(latOffset)
    }

    private fun sendFix(latOffset: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            // Only the latitude moves. One degree is about 111.2 km, so 0.0005 is about 56 m and
            // 0.01 about 1112 m, the distances the tests expect.
            latitude = OFFICE_LAT + latOffset
            longitude = OFFICE_LNG
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    }

    @Test
    fun showsTodaysStatus() {
        serve(lock = true)
        val main = dashboard()
        assertEquals("—", main.text(R.id.statCheckIn))
        assertEquals("—", main.text(R.id.statCheckOut))
        // With face verification off, the face stat reads as inactive.
        assertEquals("Tidak aktif", main.text(R.id.statFace))
        assertEquals("Lock lokasi aktif (radius 100 m)", main.text(R.id.companyInfo))
    }

    @Test
    fun checkInInsideTheRadiusIsRecorded() {
        serve(lock = true)
        val main = dashboard()
        // 56 m is inside the 100 m radius.
        tap(main, R.id.btnCheckIn, latOffset = 0.0005)
        // The recorded time is the test clock's 07:55.
        waitUntil { main.text(R.id.statCheckIn) == "07:55" }
        assertEquals(View.GONE, main.requireViewById<View>(R.id.btnCheckIn).visibility)
        assertEquals("Dalam radius kantor · 56 m", main.text(R.id.companyInfo))
    }

    @Test
    fun checkInOutsideTheRadiusIsRefused() {
        serve(lock = true)
        val main = dashboard()
        // 1112 m is outside the radius, so the check-in is refused with a toast giving both
        // distances.
        tap(main, R.id.btnCheckIn, latOffset = 0.01)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Kamu di luar radius kantor: 1112 m dari kantor, batasnya 100 m.", ShadowToast.getTextOfLatestToast())
        // Asked directly, the server holds no attendance for today.
        assertNull(runBlocking { api().today() }.attendance)
        assertEquals("—", main.text(R.id.statCheckIn))
    }

    @Test
    fun fixArrivingAfterLeavingTheDashboardIsDropped() {
        serve(lock = true, face = true)
        val main = dashboard()
        // With a registered face, a fix inside the radius would lead on to face capture.
        runBlocking { api().faceRegister() }
        // No fix is sent yet, so the check-in waits for a location.
        tap(main, R.id.btnCheckIn)
        main.selectTab(R.id.historyFragment)
        waitUntil { main.currentTab() is HistoryFragment }
        sendFix(0.0005)
        // This runs whatever the late fix triggered; the assertion then requires that it started
        // no capture screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun faceCheckSendsTheCapturedResult() {
        serve(face = true)
        val main = dashboard()
        runBlocking { api().faceRegister() }
        tap(main, R.id.btnCheckIn)
        // Without location lock no fix is needed, so the capture screen starts right away.
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(FaceCaptureActivity::class.java.name, capture.component?.className)
        // Hands a verified result back to the dashboard, as a successful capture would.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra(FaceCaptureActivity.EXTRA_VERIFIED, true))
        waitUntil { main.text(R.id.statFace) == "Terverifikasi" }
        assertTrue(runBlocking { api().today() }.attendance!!.faceVerified)
    }

    @Test
    fun unregisteredFaceLeadsToTheProfile() {
        serve(face = true)
        val main = dashboard()
        // No face is registered, so tapping check-in opens a dialog instead of the camera.
        tap(main, R.id.btnCheckIn)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Wajah Belum Terdaftar", dialog.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { main.currentTab() is ProfileFragment }
        // The dialog's confirm button switches tabs and starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun checkOutRecordsWorkMinutes() {
        serve()
        val main = dashboard()
        // With neither lock nor face check, check-in needs no fix and no capture.
        tap(main, R.id.btnCheckIn)
        waitUntil { main.requireViewById<View>(R.id.btnCheckOut).visibility == View.VISIBLE }
        clock.now = LocalDateTime.of(2026, 12, 17, 16, 30)
        tap(main, R.id.btnCheckOut)
        waitUntil { main.text(R.id.statCheckOut) == "16:30" }
        assertEquals(View.GONE, main.requireViewById<View>(R.id.btnCheckIn).visibility)
        assertEquals(View.GONE, main.requireViewById<View>(R.id.btnCheckOut).visibility)
        // From 07:55 to 16:30 is 8 h 35 min, which is 515 minutes.
        assertEquals(515, runBlocking { api().today() }.attendance!!.workMinutes)
    }

    @Test
    fun historyListsTheCheckIn() {
        serve()
        // The clock is set before the dashboard loads, so the check-in is stamped 08:20.
        clock.now = LocalDateTime.of(2026, 12, 17, 8, 20)
        val main = dashboard()
        tap(main, R.id.btnCheckIn)
        waitUntil { main.text(R.id.statCheckIn) == "08:20" }
        main.selectTab(R.id.historyFragment)
        waitUntil { main.findViewById<RecyclerView>(R.id.recycler)?.childCount == 1 }
        assertEquals("Kam, 17 Des 2026", main.text(R.id.date))
        // The badge reports 20 minutes late for this 08:20 check-in.
        assertEquals("TELAT 20 mnt", main.text(R.id.badge))
        assertEquals("Masuk 08:20  •  Pulang —", main.text(R.id.time))
    }

    @Test
    fun emptyHistoryShowsEmptyState() {
        serve()
        // The second user has no attendance records, and no permissions are needed because nothing
        // is checked in.
        signIn("ani@maju.id")
        val main = launchMain()
        main.selectTab(R.id.historyFragment)
        waitUntil { main.findViewById<View>(R.id.emptyState)?.visibility == View.VISIBLE }
    }
}
