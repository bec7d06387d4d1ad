/*
 * Tests the leaves tab: it lists requests the server already holds, refuses invalid forms in the
 * NewLeaveFragment dialog before anything is sent, and sends a valid one. leavesTab opens the tab
 * and waits for its first load, and openNewLeave returns the dialog. send fills in the reason and
 * presses the positive button, and sentLeaves asks the server directly what it stored.
 */
package com.fenralin.absensi

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenralin.absensi.data.LeaveRequest
import com.fenralin.absensi.ui.leaves.LeavesFragment
import com.fenralin.absensi.ui.leaves.NewLeaveFragment
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LeavesTest : AppTest() {

    private fun leavesTab(): MainActivity {
        serve()
        signIn()
        val main = launchMain()
        main.selectTab(R.id.leavesFragment)
        // A hidden progress indicator means the first load has finished.
        waitUntil { main.currentTab() is LeavesFragment && main.findViewById<View>(R.id.progress)?.visibility == View.GONE }
        return main
    }

    private fun openNewLeave(main: MainActivity): AlertDialog {
        main.requireViewById<View>(R.id.btnNewLeave).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun send(dialog: AlertDialog, reason: String) {
        dialog.requireViewById<EditText>(R.id.reason).setText(reason)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun sentLeaves() = runBlocking { api().leaves() }.items

    @Test
    fun listShowsTheUsersLeaves() {
        serve()
        signIn()
        // The leave is created through the API before launch, so the first load already includes
        // it.
        runBlocking { api().createLeave(LeaveRequest("sakit", "2026-12-18", "2026-12-19", "Demam")) }
        val main = launchMain()
        main.selectTab(R.id.leavesFragment)
        waitUntil { main.findViewById<RecyclerView>(R.id.recycler)?.childCount == 1 }
        assertEquals("Sakit", main.text(R.id.type))
        // The two dates differ, so both ends are shown, joined by a dash.
        assertEquals("2026-12-18 – 2026-12-19", main.text(R.id.dates))
        assertEquals("Demam", main.text(R.id.reason))
        // The request has not been decided, so the row shows the pending badge.
        assertEquals("MENUNGGU", main.text(R.id.badge))
    }

    @Test
    fun invalidRequestsAreRefusedBeforeSending() {
        val main = leavesTab()
        val dialog = openNewLeave(main)
        // A reason of only whitespace counts as empty.
        send(dialog, "   ")
        assertEquals("Alasan wajib diisi.", ShadowToast.getTextOfLatestToast())

        dialog.requireViewById<View>(R.id.endDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // This date comes from the device's own date, not the test clock; the expected message
        // shows that the dialog then finds the end before its start.
        val yesterday = LocalDate.now().minusDays(1)
        picker.updateDate(yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // The picker must close before the form is sent again.
        waitUntil { !picker.isShowing }
        send(dialog, "Keperluan keluarga")
        assertEquals("Tanggal selesai tidak boleh sebelum tanggal mulai.", ShadowToast.getTextOfLatestToast())
        // A refused form keeps the dialog open and sends nothing.
        assertTrue(dialog.isShowing)
        assertTrue(sentLeaves().isEmpty())
    }

    @Test
    fun validRequestIsStoredAndListed() {
        val main = leavesTab()
        val dialog = openNewLeave(main)
        send(dialog, "Keperluan keluarga")
        waitUntil { !dialog.isShowing }
        // No type was picked, and the stored request has the type izin.
        assertEquals(listOf("izin" to "Keperluan keluarga"), sentLeaves().map { it.type to it.reason })
        // The list reloads after the dialog reports that it was sent.
        waitUntil { main.findViewById<RecyclerView>(R.id.recycler)?.childCount == 1 }
        assertEquals("Izin", main.text(R.id.type))
    }
}
