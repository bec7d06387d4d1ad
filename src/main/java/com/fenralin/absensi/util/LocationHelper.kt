package com.fenralin.absensi.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object LocationHelper {

    /** One current GPS fix, or null when there is none. The caller has checked the permission. */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(ctx: Context, onResult: (Location?) -> Unit) {
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        LocationManagerCompat.getCurrentLocation(
            manager, LocationManager.GPS_PROVIDER, null, ContextCompat.getMainExecutor(ctx)
        ) { onResult(it) }
    }
}
