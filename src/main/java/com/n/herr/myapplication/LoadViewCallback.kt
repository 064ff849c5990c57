package com.n.herr.myapplication

import com.google.android.gms.maps.GoogleMap

class LoadViewCallback(private val activity: MainActivity) : (GoogleMap?, Boolean) -> Unit {

    override fun invoke(map: GoogleMap?, mapAlreadyLoad: Boolean) {
        // Click listeners are attached only once the map reports it has loaded.
        if (mapAlreadyLoad) {
            map?.setOnMarkerClickListener {
                val s = it.snippet
                val char = s
                // The marker snippet serves as the character key for focus.
                activity.focus = MainActivity.FocusCharecter(char)
                (activity.vm.listenerFmOnReadyView.value as? Fm_MainView)
                        ?.showOption(true, it, map)
                // Returning false keeps the map's default marker click behaviour.
                return@setOnMarkerClickListener false
            }
            map?.setOnMapClickListener {
                (activity.vm.listenerFmOnReadyView.value as? Fm_MainView)
                        ?.showOption(false, null, map)
            }
            val arr = activity.myservice
            // Playback starts only when a service with a named user exists.
            if (arr != null && arr.modelUser.name != null) {
                activity.readyShowPlayAll()
            }
        }
    }

}
