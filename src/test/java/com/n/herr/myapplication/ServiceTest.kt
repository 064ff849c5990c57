/*
 * Robolectric tests of sService alone, with no activity. start() grants the location permissions,
 * starts the service through Host and sets userLogon to a fresh room. All writes therefore land
 * under that room's node from MainActivity.getRoomOnline(). Fixes from Host.fix reach the service
 * through startGpsGoogle or through startGpsService, and the stored results are read back with
 * Host.read. The tests also cover going online only when uniqID matches, and how friend entries in
 * arrFriendList turn into notifications.
 */
package com.n.herr.myapplication

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val room = Host.room()
    private val ref = MainActivity.getRoomOnline().child(room)
    private lateinit var service: sService

    @Before
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        service = Host.startService()
        // userLogon is set directly instead of through a login, and it names the room node that
        // the writes target.
        service.userLogon = room
    }

    @Test
    fun gpsEngineHandsFixesToDoListenerUntilDestroyed() {
        var heard: Location? = null
        // Every fix reaches the listener. While modelUser has no name, though, nothing is stored.
        service.listener = { heard = it }
        service.startGpsGoogle()
        Host.idle()
        Host.fix(1.5, 2.5)
        assertEquals(1.5, heard!!.latitude, 0.0)
        assertNull(Host.read(ref.child("yoyo/location")))

        // Once the character has a name, the fix is stored as "3.5,4.5", and getLocationNow
        // returns the same point.
        service.modelUser = DataCharacter("yoyo")
        Host.fix(3.5, 4.5)
        assertEquals("3.5,4.5", Host.read(ref.child("yoyo/location")))
        var last: LatLng? = null
        service.gps!!.getLocationNow { last = it }
        Host.idle()
        assertEquals(LatLng(3.5, 4.5), last)

        // After destroy, a new fix leaves the stored location unchanged.
        service.gps!!.destroy()
        Host.fix(5.5, 6.5)
        assertEquals("3.5,4.5", Host.read(ref.child("yoyo/location")))
    }

    @Test
    fun locationServiceHandsFixesToDoListener() {
        service.modelUser = DataCharacter("OUJO")
        // The second engine stores both the location and a time.
        service.startGpsService()
        Host.fix(7.0, 8.0)
        assertEquals("7.0,8.0", Host.read(ref.child("OUJO/location")))
        assertNotNull(Host.read(ref.child("OUJO/time")))
    }

    @Test
    fun goesOnlineOnlyWhenStoredKeyMatches() {
        // The key "other" does not match the stored uniqID "k1": modelUser stays nameless and the
        // callback does not run. With "k1", the model takes the key, the callback runs once, and a
        // foreground notification is posted.
        ref.child("yoyo/uniqID").setValue("k1")
        var connected = 0
        service.setServiceOnline(ref, "yoyo", R.drawable.c1, "other") { connected++ }
        Host.idle()
        assertNull(service.modelUser.name)
        service.setServiceOnline(ref, "yoyo", R.drawable.c1, "k1") { connected++ }
        Host.idle()
        assertEquals(DataCharacter("yoyo", "k1"), service.modelUser)
        assertEquals(1, connected)
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun friendAlertRegistersOnceStopsWhenUnsetAndRegistersAgain() {
        val manager = Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.setUserAlert(sService.FriendList("OUJO", R.drawable.mc4))
        // A second entry for the same name, even with a different picture, leaves the list at 1.
        service.setUserAlert(sService.FriendList("OUJO"))
        Host.idle()
        assertEquals(1, service.arrFriendList.size)
        service.unSetUserAlert("OUJO")
        // After unSetUserAlert, OUJO coming online posts no notification. Registering the friend
        // again posts exactly one, because OUJO is already online.
        ref.child("OUJO/online").setValue(true)
        Host.idle()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        service.setUserAlert(sService.FriendList("OUJO"))
        Host.idle()
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }
}
