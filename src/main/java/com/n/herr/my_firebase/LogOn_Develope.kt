/*
 * Wraps Firebase Realtime Database calls for rooms and their users. Accounts live under
 * "userAll/<name>" with a salted code hash, while a room is a top-level child whose entries are
 * user nodes plus a reserved "checking" node. Every call is asynchronous and reports through
 * callbacks run from Firebase listeners or task completions, so callers must continue inside those
 * callbacks. The user node written by createUser(refUser) carries the "online", "location" and
 * "time" fields that the two room scans and checkActivityTimeUserOnLine later read back.
 */
package com.n.herr.my_firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class LogOn_Develope {
    companion object {
        /** Room names are database keys, which may not hold . # $ [ ] or a path's /. */
        private fun validName(name: String) = name.none { it in ".#$[]/" }

        /** The room code is stored only as this salted hash, so no client can read it back. */
        private fun codeHash(name: String, pass: String): String =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(PBEKeySpec(pass.toCharArray(), "room:$name".toByteArray(), 10000, 256))
                .encoded.joinToString("") { "%02x".format(it) }

        /**
         * Overwrites whatever is stored at "userAll/<name>/realtime"; the write result is only
         * printed, so the caller gets no feedback.
         */
        fun writeData(name:String,data :String){
            val base = Firebase.database.reference
            base.child("userAll").child(name).child("realtime").setValue(data).addOnCompleteListener {
                println("showwEx can write "+it.isSuccessful)
            }
        }
        /**
         * Only builds a reference to the top-level child with this name; nothing is read or
         * written until another method uses it.
         */
        fun makeRoomOnline(name:String):DatabaseReference
        = Firebase.database.reference.child(name)

        /**
         * Replaces the room's whole "checking" node with the user name and the current time in
         * milliseconds. complete runs when the write finishes, whether it succeeded or failed.
         */
        fun activateUser(refRoom:DatabaseReference,name: String,complete:()->Unit)
        {
            refRoom.child("checking").setValue(HashMap<String,Any>().also {
                it["user"] = name
                it["time"] = System.currentTimeMillis()
            }).addOnCompleteListener {
                complete.invoke()
            }
        }

        /**
         * The "action" write is nested inside the first completion because setValue on refUser
         * replaces all its children, so writing "action" first would be wiped out. complete runs
         * after the second write, even if either write failed.
         */
        fun createUser(refUser:DatabaseReference ,complete:()->Unit){
        refUser.setValue(HashMap<String,Any>().also {
            it["online"] = true
            it["location"] = "0,0"
            it["time"] = System.currentTimeMillis()
        }).addOnCompleteListener {
            refUser.child("action").setValue(HashMap<String, Any>().also {
                it["location"] = "0,0"
                it["dodder"] = "type"
            }).addOnCompleteListener {
                complete.invoke()
            }
        }

        }

        fun checkUser(){

        }

        /**
         * Reads the room once and skips the "checking" node and any entry without an "online"
         * field. The cast expects "online" to be a Boolean; any other stored type throws.
         * readyShow fires per online user that has a location, passing the location as text such
         * as "0,0".
         */
        fun getUserOnline(roomLogin:DatabaseReference,readyShow:(refUser:DataSnapshot,userKey:String,courdinant:String)->Unit)
        {
            roomLogin.addListenerForSingleValueEvent(object:ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    snapshot.children.forEach { dataItem->
                        val nodeName = dataItem.key
                        if (nodeName == "checking") return@forEach
                        if (!dataItem.hasChild("online")) return@forEach
                        val ckeckOnline = dataItem.child("online").value as Boolean
                        if (ckeckOnline&&dataItem.hasChild("location")) {
                            readyShow.invoke(dataItem, nodeName.toString(),dataItem.child("location").value.toString())
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }

        /**
         * Uses the same filter as getUserOnline but passes the key first. finish runs once after
         * every child has been checked, so the caller can tell when the scan is complete.
         */
        fun getOnlineUserInRoom(refUser:DatabaseReference,readyShow:(userKey:String,refUser:DataSnapshot)->Unit,finish:()->Unit){
            refUser.addListenerForSingleValueEvent(object:ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    snapshot.children.forEach { dataItem->
                        val nodeName = dataItem.key
                        if (nodeName == "checking") return@forEach
                        if (!dataItem.hasChild("online")) return@forEach
                        val ckeckOnline = dataItem.child("online").value as Boolean
                        if (ckeckOnline&&dataItem.hasChild("location")) readyShow.invoke(nodeName.toString(),dataItem)
                    }
                    finish.invoke()
                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }

        /**
         * Without a "time" field, the answer is the "online" flag, and a missing flag counts as
         * offline. For example, with timming 60000 and a time stored 100000 ms ago, the result is
         * false even if "online" is true.
         */
        fun checkActivityTimeUserOnLine(refName:DatabaseReference,timming:Long,result:(isOnline:Boolean)->Unit)
        {
            refName.addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    val check = if (snapshot.hasChild("online"))
                        snapshot.child("online").value as Boolean else false
                    if (snapshot.hasChild("time")){
                       // Firebase returns whole numbers as Long, which matches the millisecond
                       // value that createUser and activateUser store.
                       val time = snapshot.child("time").value as Long
                        // last activity older than the allowed timespan counts as offline
                        if((System.currentTimeMillis() - time)>timming)return result(false)
                    }
                    result(check)
                }

                override fun onCancelled(error: DatabaseError) {

                }

            })
        }

        /**
         * Listening on "userAll" reads that entire subtree just to test one key. A cancelled read
         * is reported as absent.
         */
        fun checkChild(ref: DatabaseReference, name: String, onCheck: (Boolean) -> Unit) {
            ref.child("userAll").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                   onCheck.invoke(false)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
               onCheck.invoke(snapshot.hasChild(name))
                }

            })
        }

        /**
         * Invalid names fail at once without any network call. On success, the node holds only the
         * hash and creation time, and listenOut receives whether the write succeeded.
         */
        fun createUser(name: String,pass: String,listenOut:(isCreated:Boolean)->Unit){
            if (!validName(name)) return listenOut(false)
            // A taken room name is refused, so its code is never overwritten.
            checkChild(Firebase.database.reference, name) { taken ->
                if (taken) return@checkChild listenOut(false)
                Firebase.database.reference.child("userAll").child(name).setValue(HashMap<String, Any>().also {
                    it["code"] = codeHash(name, pass)
                    it["time"] = System.currentTimeMillis()
                }).addOnCompleteListener {
                    println("showwEx ${it.isSuccessful}")
                    listenOut(it.isSuccessful)
                }
            }
        }

        /**
         * listenOut receives a status string rather than a Boolean. Callers must match these exact
         * texts, and an invalid name yields "missing".
         */
        fun signIn(name : String,pass:String,listenOut:(value:String)->Unit ){
            if (!validName(name)) return listenOut.invoke("missing")
            var username = false
            var codeName = false
            // Counts the snapshots received so far. The two reads can arrive in either order.
            var answers = 0
            // one listener serves both the user node and its "code" child; it answers once both are read
            val listener = object  :ValueEventListener{
                override fun onCancelled(error: DatabaseError) {
                    listenOut.invoke(error.message)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                   val key  = snapshot.key
                    when (key) {
                        // A node with any content counts as an existing user.
                        name -> username = snapshot.value != null
                        "code" -> codeName = snapshot.value == codeHash(name, pass)
                    }
                    // The first snapshot only records its flag. The second one, whichever it is,
                    // decides the answer.
                    if (++answers < 2) return
                    // A full match yields "user:true code:true".
                    if (username&&codeName) listenOut.invoke("user:$username code:$codeName")
                    else if (!username&&codeName) listenOut.invoke("no username input")
                    else if (username&&!codeName)listenOut.invoke("wrong pass")
                    else if (!username&&!codeName)listenOut.invoke("missing")
                    else listenOut.invoke("testing")
                }

            }
            val userAll = Firebase.database.reference.child("userAll")
            userAll.child(name)
                .addListenerForSingleValueEvent(listener)
            userAll.child(name).child("code")
                .addListenerForSingleValueEvent(listener)

        }
    }
}
