/*
 * Runs as an Android service that pushes the device location into a Firebase room and notifies the
 * user when watched friends come online. Location fixes come from either sGpsEngine2 or
 * LocationService and all go through doListener. doListener stores the fix, writes "lat,lng" and a
 * timestamp under room/userLogon/modelUser.name, and then forwards the fix to listener. Each
 * watched friend sits in arrFriendList with its own reference and ValueEventListener, so
 * unSetUserAlert or onDestroy can detach exactly that listener. setServiceOnline checks a stored
 * uniqID before it fills modelUser and starts the foreground notification.
 */
package com.n.herr.myapplication

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import com.example.compareroad.Bot_petch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.n.herr.lib_general.Notification_custom
import com.n.herr.location_lib.LocationService
import com.n.herr.location_lib.sGpsEngine2

class sService : Service() {

    /**
     * Keeps the Firebase reference and the listener attached for one friend together, so the same
     * listener object can be removed later.
     */
    data class FriendList(
        var name: String,
        var image: Int? = null,
        var refOnline: DatabaseReference? = null,
        var listen: ValueEventListener? = null
    )

    var arrFriendList: ArrayList<FriendList> = arrayListOf()
    var connected: (() -> Unit)? = null
    var modelUser: DataCharacter = DataCharacter()
    /**
     * Returned from onBind, and ins() gives a bound client direct access to this service instance.
     */
    val mBin = MyBind()
    var curLocation: Location? = null
    var listener: ((Location) -> Unit)? = null
    var gps: sGpsEngine2? = null
    var userLogon: String? = null
    var bot: Bot_petch? = null
    var noMan: NotificationManager? = null

    fun prin(s: String) = println("showwEx $s")

    inner class MyBind : Binder() {
        fun ins(): sService = this@sService
    }

    companion object {
        val minTimeUpdate = 5000L
    }

    override fun onBind(intent: Intent?): IBinder = mBin

    fun startGpsGoogle() {
        // A second call does nothing while gps is set, so only one GPS callback chain is
        // registered.
        if (gps == null) {
            prin("start---------------")
            gps = sGpsEngine2.ins()
            // The reference is captured once here, so the GPS callback keeps writing under this
            // room even if MainActivity.getRoomOnline() changes later.
            val roomOnline = MainActivity.getRoomOnline()
            gps!!.startGoogleAPI(this@sService, { prin("connect") }) {
                doListener(it, roomOnline)
            }

        }
    }

    fun startGpsService() {
        // The room reference is taken once per call, as in startGpsGoogle, and each fix is written
        // under it.
        val roomOnline = MainActivity.getRoomOnline()
        LocationService(this@sService).setListener(this@sService, object : LocationListener {
            override fun onLocationChanged(location: Location?) {
                doListener(location!!, roomOnline)
            }

            override fun onProviderDisabled(provider: String?) {
            }

            override fun onProviderEnabled(provider: String?) {
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        bot = Bot_petch(this)
    }

    fun setUserAlert(friend: FriendList) {

        // Entries are matched by name only, so a friend whose name is already listed is ignored
        // and never gets a second listener.
        var pos = arrFriendList.filter {
            it.name == friend.name
        }
        if (pos.isEmpty()) {
            val roomOnline = MainActivity.getRoomOnline()
            // Watches room/userLogon/friendName/online, so userLogon must be set before this is
            // called or the !! throws.
            friend.refOnline = roomOnline.child(userLogon!!).child(friend.name).child("online")
            friend.listen = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing or non-true value counts as offline. A value listener also fires
                    // once with the current data when it is attached, so a friend who is already
                    // online is announced right away.
                    val ret = snapshot.value as Boolean? ?: false
                    if (ret) {
                        Notification_custom.notificationStatus(
                            this@sService,
                            friend.name,
                            friend.hashCode(),
                            R.drawable.c2
                        ) {
                            it.setContentTitle("${friend.name} online")
                        }

                        // No bot event is added for the user's own name.
                        if (friend.name != modelUser.name) bot?.addMem(Bot_petch.oEvent("${friend.name} online"))
                    }
                }

                override fun onCancelled(error: DatabaseError) {

                }
            }
            friend.refOnline!!.addValueEventListener(friend.listen!!)
            arrFriendList.add(friend)
        }
    }

    fun unSetUserAlert(name: String) {
        val pos = arrFriendList.filter {
            it.name == name
        }
        if (pos.size > 0) {

            pos.forEach {
                // Removes the same listener object that was stored when the alert was set.
                it.refOnline!!.removeEventListener(it.listen!!)
            }
            // Dropped from the list, so a later setUserAlert for this name registers again.
            arrFriendList.removeAll(pos)
        }
    }

    fun doListener(l: Location, roomOnline: DatabaseReference) {
        curLocation = l
        // Nothing is written until both modelUser.name and userLogon are set. For example,
        // latitude 10.5 and longitude 20.25 are stored as "10.5,20.25".
        modelUser.name?.let { name ->
            "${l.latitude},${l.longitude}".let { loc ->
                userLogon?.let {
                    println("checking gps with $name")
                    val ref = roomOnline.child(it).child(name)
                    setUser(ref, loc)
                }
            }
        }
        // Runs for every fix, even when nothing was written to the database.
        listener?.invoke(l)
    }

    fun setUser(refUser: DatabaseReference, locationStr: String) {
        // These are two separate writes, so location and time are not updated atomically.
        refUser.child("location").setValue(locationStr)
        refUser.child("time").setValue(System.currentTimeMillis())
    }


    override fun onDestroy() {
        super.onDestroy()
        prin("destroy")
        gps?.destroy()
        noMan?.cancelAll()
        clearOnline()
        // Detaches every friend listener so Firebase stops calling into the destroyed service.
        arrFriendList.forEach {
            it.refOnline?.let {ref->
                ref.removeEventListener(it.listen!!)
            }
        }


    }

    fun destroyService() {
        // On N and later the service also leaves the foreground, and the true argument removes its
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopService(Intent(this@sService,sService::class.java))
            stopForeground(true);
        } else stopService(Intent(this@sService, sService::class.java))
    }

    fun startSaveData(idIcon: Int) {

        // noMan serves as the already-in-foreground flag, so later calls return early.
        if (noMan != null) {
            return
        }
        // The block calls build() and passes the result to startForeground with id 1.
        noMan = Utils_view.createNotification(this@sService, "1", 1, idIcon) {
            startForeground(1, build())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this@sService, sService::class.java))
        } else startService(Intent(this@sService, sService::class.java))
    }

    // Goes online only if the stored uniqID of the user matches the given key
    fun setServiceOnline(
        refroom: DatabaseReference,
        name: String,
        idIcon: Int,
        uniqKey: String,
        updateConnected: (() -> Unit)
    ) {
        // A single read, so the key is checked once and no listener stays attached afterwards.
        refroom.child(name).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val uniqID = snapshot.child("uniqID")

                // uniqKey is non-null, so a missing uniqID never matches.
                if (uniqID.value == uniqKey) {
                    modelUser.name = name
                    modelUser.keyUser = uniqKey
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(Intent(this@sService, sService::class.java))
                    } else startService(Intent(this@sService, sService::class.java))
                    noMan = Utils_view.createNotification(this@sService, "1", 1, idIcon) {
                        startForeground(1, build())
                    }

                    // Runs only on a match, after the foreground notification is up.
                    updateConnected.invoke()




                } else {
                    // Clearing the name stops doListener from writing locations.
                    modelUser.name = null
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    fun clearOnline() {
    }


}
