/*
 * Robolectric tests of the sign-in flow and of the main screen reached after it. Each test builds
 * LoginActivity or MainActivity, fills in and clicks views, then polls with waitUntil until an
 * asynchronous result shows (the progress view gone, the activity finishing, or a fragment in
 * place) before asserting. Session state is read through TokenStore.token(app), and navigation
 * through the intent Robolectric records as the next started activity. Tests that expect a server
 * reply call serve() first, while unreachableServerIsReported leaves it out and expects the
 * connection error.
 */
package com.fenralin.absensi

import android.view.View
import android.widget.EditText
import com.fenralin.absensi.data.TokenStore
import com.fenralin.absensi.ui.dashboard.DashboardFragment
import com.fenralin.absensi.ui.history.HistoryFragment
import com.fenralin.absensi.ui.leaves.LeavesFragment
import com.fenralin.absensi.ui.login.LoginActivity
import com.fenralin.absensi.ui.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    /**
     * Runs the activity through its lifecycle with setup(), types both fields and clicks the
     * button, returning at once, so each caller waits for the outcome itself.
     */
    private fun login(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.requireViewById<EditText>(R.id.email).setText(email)
        activity.requireViewById<EditText>(R.id.password).setText(password)
        activity.requireViewById<View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun refusesEmptyFieldAndWrongPassword() {
        serve()
        val empty = login("budi@maju.id", "")
        // The empty password is rejected as the click is handled, so no wait is needed here,
        // unlike the wrong-password case below.
        assertEquals("Email dan kata sandi wajib diisi.", empty.text(R.id.inputError))

        val wrong = login("budi@maju.id", "salah")
        waitUntil { wrong.requireViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals("Email atau kata sandi salah.", wrong.text(R.id.inputError))
        // A refused login must leave no token stored.
        assertNull(TokenStore.token(app))
    }

    @Test
    fun unreachableServerIsReported() {
        val activity = login("budi@maju.id", PASSWORD)
        waitUntil { activity.requireViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals("Tidak dapat terhubung ke server. Periksa koneksi internetmu, lalu coba lagi.", activity.text(R.id.inputError))
    }

    @Test
    fun acceptedLoginStoresUserAndOpensMain() {
        serve()
        val activity = login("budi@maju.id", PASSWORD)
        // A successful login finishes the activity, and the recorded intent then shows which
        // screen it opened.
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val main = launchMain()
        main.selectTab(R.id.profileFragment)
        // Having the profile fragment current is not enough: this also waits until its name view
        // exists before reading it.
        waitUntil { main.currentTab() is ProfileFragment && main.findViewById<View>(R.id.name) != null }
        assertEquals("budi santoso", main.text(R.id.name))
        assertEquals("PT Maju Jaya", main.text(R.id.company))
    }

    @Test
    fun storedTokenGoesStraightToMain() {
        serve()
        signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // There is no click here, because a stored token makes the activity finish during setup(),
        // so isFinishing is checked without waiting.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun eachTabShowsItsScreen() {
        serve()
        signIn()
        val main = launchMain()
        assertTrue(main.currentTab() is DashboardFragment)
        // mapOf keeps insertion order, so the dashboard comes last and the loop also checks
        // returning to the first tab after visiting the others.
        val tabs = mapOf(
            R.id.historyFragment to HistoryFragment::class.java,
            R.id.leavesFragment to LeavesFragment::class.java,
            R.id.profileFragment to ProfileFragment::class.java,
            R.id.dashboardFragment to DashboardFragment::class.java,
        )
        for ((id, screen) in tabs) {
            main.selectTab(id)
            waitUntil { screen.isInstance(main.currentTab()) }
        }
    }

    @Test
    fun logoutClearsSessionAndOpensLogin() {
        serve()
        signIn()
        val main = launchMain()
        main.selectTab(R.id.profileFragment)
        waitUntil { main.currentTab() is ProfileFragment && main.findViewById<View>(R.id.btnLogout) != null }
        main.requireViewById<View>(R.id.btnLogout).performClick()
        waitUntil { main.isFinishing }
        // Logout clears the stored token as well as sending the user back to LoginActivity.
        assertNull(TokenStore.token(app))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
