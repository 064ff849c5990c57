/*
 * Moves a data marker to the latitude and longitude read from a snapshot, ignoring snapshots with
 * no value.
 */
package com.n.herr.myapplication

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class MarkerPositionListener(private val dm: MainActivity.DataMarker) : ValueEventListener {

    override fun onCancelled( error: DatabaseError) {

    }

    override fun onDataChange(snapshot: DataSnapshot) {
        if(snapshot.value != null) {
            // Value is stored as "latitude,longitude"
            val arr = snapshot.value.toString().split(",")
            // For example, "48.1,11.5" splits into two parts and becomes LatLng(48.1, 11.5).
            dm.mark?.position = LatLng(arr[0].toDouble(), arr[1].toDouble())
        }
    }
}
