package com.velvaro.yunshanwu.ui.temple.ui

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import com.velvaro.yunshanwu.app.Apps

/**
 * OnlineMarkRitualAct's location updates: each fix is kept in Apps, where the range check reads it.
 */
class MarkLocationListener : LocationListener {
    override fun onLocationChanged(location: Location) {
        Apps.longitude = location.longitude
        Apps.latitude = location.latitude
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
