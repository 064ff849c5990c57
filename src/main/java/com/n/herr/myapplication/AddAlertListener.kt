/*
 * Works out the next alert number from a snapshot and hands it to the activity, which adds a
 * position alert with the note on the map.
 */
package com.n.herr.myapplication

import com.google.android.gms.maps.GoogleMap
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class AddAlertListener(private val ch: DatabaseReference, private val map: GoogleMap, private val u: String, private val activity: MainActivity,
                       private val focus: MainActivity.FocusCharecter, private val note: String) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {

    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // With n existing alert children the next number is n + 1 (3 alerts give 4). With no alert
        // child, numbering starts at 1.
        if (snapshot.hasChild("alert")) {
            val l = snapshot.child("alert").childrenCount.inc()
            activity.addPosistionAlert(this.ch, l.toInt(), this.map, note)
        } else {
            activity.addPosistionAlert(this.ch, 1, this.map, note)
        }
    }

}
