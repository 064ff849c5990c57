// Stand-in for the Firebase Realtime Database (firebase-database), which no registry here serves.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
