/*
 * Reacts to a snapshot naming a user. When the service has a logged-in user name and the map
 * exists, it rebuilds that user's Firebase listener in the online room. It then reads the user's
 * location once to refresh the selected marker.
 */
package com.n.herr.myapplication

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class CheckingListener(private val activity: MainActivity) : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {

        }

        override fun onDataChange(snapshot: DataSnapshot) {
            // Returns early while the service, its user model or the name is missing, so nothing
            // runs before login.
            activity.myservice?.modelUser?.name ?: return
            // userLogOn must already be set when this fires; the non-null assertion throws
            // otherwise.
            val ref = MainActivity.getRoomOnline().child(activity.userLogOn!!)
            if(snapshot.hasChild("user")) {
                val u = snapshot.child("user").value as String
                if(activity.gMap != null) {
                    activity.onUser.removeOneRef(u)
                    activity.onUser.createListenerFirebase(ref, u)
                    ref.child(u).child("location").addListenerForSingleValueEvent(object :
                            ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {

                        }

                        override fun onDataChange(userSnapshot: DataSnapshot) {
                            // The location is passed in its string form, which is "null" when the
                            // node has no value.
                            val lo = userSnapshot.value.toString()
                            activity.runToast("Activity show User $u")
                            activity.onUser.refreshSelectMarker(u, lo)
                        }

                    })
                }
            }
        }

    }
