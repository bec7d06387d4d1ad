/*
 * Base class for Robolectric tests that run the real app against an in-process AttendanceServer
 * with a movable clock. A test calls serve to choose the company's location-lock and face
 * settings, signIn to store a real session, and launchMain to open the tab host. It then uses
 * waitUntil to pump the main looper until network or camera work has shown its result. The server
 * is stopped after each test.
 */
package com.fenralin.absensi

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.ApiService
import com.fenralin.absensi.data.LoginRequest
import com.fenralin.absensi.data.TokenStore
import com.fenralin.absensi.stub.AttendanceServer
import java.time.Clock
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app against the stand-in server on port 8000, seeded afresh by each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** The server's clock; a test moves it by setting [now]. */
    class TestClock(var now: LocalDateTime) : Clock() {
        /**
         * withZone ignores its argument, so the zone is always the system default.
         */
        override fun getZone(): ZoneId = ZoneId.systemDefault()
        override fun withZone(zone: ZoneId?) = this
        /**
         * now is read in that zone, so assigning now moves the server's time directly.
         */
        override fun instant() = now.atZone(zone).toInstant()
    }

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Tests start at 07:55; those that need another time set now before or during the run.
     */
    protected val clock = TestClock(LocalDateTime.of(2026, 12, 17, 7, 55))
    private var server: AttendanceServer? = null

    protected fun serve(lock: Boolean = false, face: Boolean = false) {
        // The office has a 100 m radius, and lock and face switch the company's location lock and
        // face biometrics.
        val company = AttendanceServer.Company("PT Maju Jaya", OFFICE_LAT, OFFICE_LNG, 100, lock, face)
        // The second user has no role, position, code or attendance, which
        // emptyHistoryShowsEmptyState relies on.
        val users = listOf(
            AttendanceServer.User("budi santoso", "budi@maju.id", PASSWORD, "employee", "Staf Gudang", "EMP-7"),
            AttendanceServer.User("Ani", "ani@maju.id", PASSWORD),
        )
        server = AttendanceServer(company, users, clock).start(8000)
    }

    /** Lifecycle 2.3 keeps the first test's Application in a static factory; each test has its own. */
    @Before
    fun forgetEarlierApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }
            .set(null, null)
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    protected fun api(): ApiService = ApiProvider.get(app)

    /**
     * Logs in over HTTP with the shared password and stores the session, so activities launched
     * afterwards are already signed in.
     */
    protected fun signIn(email: String = "budi@maju.id") {
        val result = runBlocking { api().login(LoginRequest(email, PASSWORD)) }
        TokenStore.save(app, result.token, result.user)
    }

    /**
     * setup runs the activity's lifecycle through to resumed and visible.
     */
    protected fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs the paused main looper, moving its clock on, until [done] holds: the server and CameraX
     * answer on other threads, and CameraX retries after delays.
     */
    protected fun waitUntil(done: () -> Boolean) {
        // This is a 15-second wall-clock budget, separate from the looper's own clock.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: " + ShadowToast.getTextOfLatestToast() }
            // Advancing the paused looper by 100 ms lets delayed posts fire, and the short sleep
            // gives other threads time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    protected fun MainActivity.currentTab(): Fragment? = supportFragmentManager.findFragmentById(R.id.nav_host)

    protected fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    companion object {
        // The office position is shared by the server's company and by the test location fixes.
        const val PASSWORD = "rahasia123"
        const val OFFICE_LAT = -6.2
        const val OFFICE_LNG = 106.8
    }
}
