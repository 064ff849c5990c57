/*
 * Keeps one user's map marker in step with their online flag. Offline hides the marker and drops
 * the user's reference. Online shows the marker and picks an awake or sleep icon from the user's
 * recent activity time under refUser.
 */
package com.n.herr.myapplication

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.n.herr.my_firebase.LogOn_Develope

class ListenOnlineListener(private val online: MainActivity.OnUserOnline,
                           private val ch: String,
                           private val dm: MainActivity.DataMarker,
                           private val refUser: DatabaseReference) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {

    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // The snapshot holds this user's online flag as a Boolean; a missing flag counts as offline.
        val b = snapshot.value as Boolean? ?: false
        if (!b) {
            this.online.activity.prin("set marker $ch offline")
            // The marker is only hidden, not removed from the map, so a later true flag can make
            // it visible again.
            this.dm.mark?.isVisible = false
            online.removeOneRef(ch)
        } else {
            // Online always shows the marker; activity within sService.minTimeUpdate picks icon
            // picMarker, otherwise picSleep.
            LogOn_Develope.checkActivityTimeUserOnLine(refUser.child(ch), sService.minTimeUpdate) { isAct ->
                this.dm.mark?.isVisible = true
                if (isAct) {
                    // The icon changes only when both the marker and the chosen resource id exist;
                    // otherwise the current icon stays.
                    this.dm.mark?.let { m -> this.dm.picMarker?.let { m.setIcon(BitmapDescriptorFactory.fromResource(it)) } }
                } else {
                    this.dm.mark?.let { m -> this.dm.picSleep?.let { m.setIcon(BitmapDescriptorFactory.fromResource(it)) } }
                }
            }
        }
    }

}
