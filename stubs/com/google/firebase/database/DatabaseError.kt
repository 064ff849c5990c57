// Stand-in for the Firebase Realtime Database (firebase-database), which no registry here serves.
package com.google.firebase.database

class DatabaseError(val message: String)
