/*
 * Shows one of four tab screens at a time. Each bottom-navigation selection builds a fresh
 * fragment and replaces whatever sits in nav_host, so a tab keeps no state once the user leaves
 * it. selectTab switches tabs by selecting the item, which goes through the same listener.
 */
package com.fenralin.absensi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenralin.absensi.databinding.ActivityMainBinding
import com.fenralin.absensi.ui.dashboard.DashboardFragment
import com.fenralin.absensi.ui.history.HistoryFragment
import com.fenralin.absensi.ui.leaves.LeavesFragment
import com.fenralin.absensi.ui.profile.ProfileFragment

/** Hosts the four tabs; the bottom navigation swaps their fragments in nav_host. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Returning true marks the tapped item as selected.
        binding.bottomNav.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // This runs only on a first start, because after recreation the fragment manager restores
        // the shown fragment itself.
        if (savedInstanceState == null) showTab(R.id.dashboardFragment)
    }

    fun selectTab(id: Int) {
        binding.bottomNav.selectedItemId = id
    }

    private fun showTab(id: Int) {
        // Any id not matched here, dashboardFragment included, gives the dashboard.
        val fragment = when (id) {
            R.id.historyFragment -> HistoryFragment()
            R.id.leavesFragment -> LeavesFragment()
            R.id.profileFragment -> ProfileFragment()
            else -> DashboardFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.nav_host, fragment).commit()
    }
}
