/*
 * Callable action that marks the user under newChild of refRoom online, then reports true to the
 * completion callback.
 */
package com.n.herr.myapplication

import com.google.firebase.database.DatabaseReference

class ChangeUserAction(private val online: MainActivity.OnUserOnline,
                       private val refRoom: DatabaseReference, private val newChild: String, private val complete: (success: Boolean) -> Unit): () -> Unit {
    override fun invoke() {
        this.online.setUserOnline(this.refRoom.child(newChild)) { complete(true)}
    }

}
