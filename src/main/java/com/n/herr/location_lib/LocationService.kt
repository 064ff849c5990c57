package com.n.herr.location_lib

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Location from Android's LocationManager alone, without Google Play services.
 */
class LocationService(context: Context) {

    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Hands every GPS fix to listener on the main looper. The location permission must be granted.
     */
    @SuppressLint("MissingPermission")
    fun setListener(context: Context, listener: LocationListener) {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
    }
}
