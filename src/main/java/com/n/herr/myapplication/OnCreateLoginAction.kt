/*
 * Action called with a user's name and location string. It attaches the Firebase listener for that
 * name under roomLogin, then refreshes the selected marker from the location.
 */
package com.n.herr.myapplication

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference

class OnCreateLoginAction(private val onCreate: LogonCheck,
                          private val roomLogin: DatabaseReference) : (DataSnapshot, String, String) -> Unit {

    override fun invoke(p: DataSnapshot, name: String, lo: String) {
        onCreate.activity.onUser.createListenerFirebase(roomLogin, name)
        onCreate.activity.onUser.refreshSelectMarker(name, lo)
    }

}
