// Stand-in for the Firebase Realtime Database (firebase-database), which no registry here serves: a path in the tree
// that FirebaseDatabase keeps.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {

    val key: String? get() = path.lastOrNull()

    /** As on the server, a key may not hold . # $ [ or ]. */
    fun child(pathString: String): DatabaseReference {
        require(pathString.none { it in ".#$[]" }) { "Invalid database path: $pathString" }
        return DatabaseReference(db, path + pathString.split("/").filter { it.isNotEmpty() })
    }

    fun setValue(value: Any?): Task<Void> {
        db.write(path, value)
        return TaskCompletionSource<Void>().apply { setResult(null) }.task
    }

    /** The priority only orders children on the server, which this stand-in does not do. */
    fun setValue(value: Any?, priority: Any?): Task<Void> = setValue(value)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(path, listener)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listenOnce(path, listener)

    fun removeEventListener(listener: ValueEventListener) = db.unlisten(path, listener)
}
