// Stand-in for the Firebase Realtime Database (firebase-database-ktx), which no registry here serves: the Firebase
// entry point that `Firebase.database` hangs on.
package com.google.firebase.ktx

object Firebase
