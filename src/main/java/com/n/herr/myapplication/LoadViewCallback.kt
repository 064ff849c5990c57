/*
 * Map-ready callback that acts only when the map is already loaded. It wires marker and map taps
 * to the main fragment's option panel. It starts playback when the service has a named user.
 */
package com.n.herr.myapplication

import com.google.android.gms.maps.GoogleMap

class LoadViewCallback(private val activity: MainActivity) : (GoogleMap?, Boolean) -> Unit {

    override fun invoke(map: GoogleMap?, mapAlreadyLoad: Boolean) {
        if (mapAlreadyLoad) {
            map?.setOnMarkerClickListener {
                // The tapped marker's snippet becomes the focus character; returning false keeps
                // the map's default marker click handling.
                activity.focus = MainActivity.FocusCharecter(it.snippet)
                (activity.vm.listenerFmOnReadyView.value as? Fm_MainView)
                        ?.showOption(true, it, map)
                return@setOnMarkerClickListener false
            }
            map?.setOnMapClickListener {
                (activity.vm.listenerFmOnReadyView.value as? Fm_MainView)
                        ?.showOption(false, null, map)
            }
            val service = activity.myservice
            if (service != null && service.modelUser.name != null) {
                activity.readyShowPlayAll()
            }
        }
    }

}
