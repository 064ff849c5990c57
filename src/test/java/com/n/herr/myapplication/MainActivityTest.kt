/*
 * Robolectric tests that drive MainActivity as a user would: a login result, a character pick, GPS
 * fixes, marker and map taps, popup menus and dialogs. The activity runs against a bound sService
 * and the test's room node under MainActivity.getRoomOnline(). Most tests start from picked(),
 * which leaves the activity with a character, an online flag in the database and markers on the
 * map. The map's click listeners are reached through Host.field on its private fields. Popups and
 * dialogs are reached through Robolectric's shadows for the latest popup and latest dialog, so
 * menu and answerDialog act only on the one shown most recently.
 */
package com.n.herr.myapplication

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.ServiceConnection
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import android.speech.tts.TextToSpeech

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val room = Host.room()
    /**
     * A new room for each test instance keeps the characters and alerts of one test from reaching
     * another.
     */
    private val ref = MainActivity.getRoomOnline().child(room)

    private fun now() = System.currentTimeMillis()
    private fun mainView(main: MainActivity) = main.vm.listenerFmOnReadyView.value as Fm_MainView
    /**
     * A marker is found by its snippet, which carries the character name. first() throws when no
     * marker has that name.
     */
    private fun marker(main: MainActivity, name: String): Marker = Host.markers(main.gMap!!).first { it.snippet == name }

    /** Logged in to the room with yoyo picked; OUJO is online there, last active a minute ago. */
    private fun picked(): MainActivity {
        ref.child("OUJO").setValue(mapOf("online" to true, "location" to "1.0,2.0", "time" to now() - 60000))
        return Host.loggedIn(room).get().also { Host.pick(it, 0) }
    }

    private fun menu(itemId: Int) {
        // Calls the click listener of the most recently shown popup directly, with the chosen
        // item. This fails if no popup has been shown.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        Host.idle()
    }

    private fun answerDialog(text: String?, button: Int = DialogInterface.BUTTON_POSITIVE) {
        // The latest dialog must be an AlertDialog. A text, if given, goes into its first
        // EditText, and null leaves the fields alone. The positive button is the default.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        text?.let { Host.firstEdit(dialog.window!!.decorView)!!.setText(it) }
        dialog.getButton(button).performClick()
        Host.idle()
    }

    @Test
    fun startShowsMapAndMainViewAndAsksForRoomLogin() {
        val service = Host.startService()
        val main = Host.startMain().get()
        assertNotNull(main.gMap)
        assertTrue(main.vm.listenerFmOnReadyView.value is Fm_MainView)
        // The activity's service is the exact instance that Host.startService registered.
        assertSame(service, main.myservice)
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(Ac_login::class.java.name, login.intent.component!!.className)
        // The login screen is requested with request code 99.
        assertEquals(99, login.requestCode)
    }

    @Test
    fun loginSetsServiceUserForegroundAndChecking() {
        val main = Host.loggedIn(room).get()
        // After login the service holds the room as userLogon, runs in the foreground, and
        // refChecking points at the room's "checking" child.
        assertEquals(room, main.myservice!!.userLogon)
        assertNotNull(shadowOf(main.myservice).lastForegroundNotification)
        assertEquals("checking", main.refChecking!!.key)
    }

    @Test
    fun pickCharacterGoesOnlineShowsOthersAndSwitches() {
        val main = picked()
        val service = main.myservice!!
        // Index 0 is yoyo. The pick marks yoyo online, announces it under checking/user, starts
        // gps and fills arrFriendList with 4 entries.
        assertEquals("yoyo", service.modelUser.name)
        assertEquals(true, Host.read(ref.child("yoyo/online")))
        assertEquals("yoyo", Host.read(ref.child("checking/user")))
        assertNotNull(service.gps)
        assertEquals(4, service.arrFriendList.size)
        assertEquals(R.drawable.mc1, marker(main, "yoyo").icon.resourceId)
        assertEquals(LatLng(1.0, 2.0), marker(main, "OUJO").position)

        // With OrCrids online and freshly timed, picking index 1 is refused with "user exists".
        // Index 2 then switches the service to doRoMon and sets yoyo offline.
        ref.child("OrCrids").setValue(mapOf("online" to true, "time" to now()))
        Host.pick(main, 1)
        assertEquals("user exists", ShadowToast.getTextOfLatestToast())
        Host.pick(main, 2)
        assertEquals("doRoMon", service.modelUser.name)
        assertEquals(false, Host.read(ref.child("yoyo/online")))
    }

    @Test
    fun locationFixIsStoredAndMarkersFollowOnlineState() {
        val main = picked()
        Host.fix(13.75, 100.5)
        // The fix is stored as "lat,lng" using Kotlin's Double text, so 13.75 and 100.5 become
        // "13.75,100.5". yoyo's marker moves to the same point.
        assertEquals("13.75,100.5", Host.read(ref.child("yoyo/location")))
        assertEquals(LatLng(13.75, 100.5), marker(main, "yoyo").position)

        val oujo = marker(main, "OUJO")
        assertEquals(R.drawable.mc4z, oujo.icon.resourceId)
        // Once OUJO goes offline, its marker is hidden and its listener reference is dropped.
        // Removing yoyo's online value drops yoyo's reference as well.
        ref.child("OUJO/online").setValue(false)
        Host.idle()
        assertFalse(oujo.isVisible)
        assertNull(main.onUser.getRef("OUJO"))
        ref.child("yoyo/online").setValue(null)
        Host.idle()
        assertNull(main.onUser.getRef("yoyo"))
    }

    @Test
    fun checkingShowsAnnouncedCharacterAtItsStoredLocation() {
        val main = picked()
        ref.child("doRoMon").setValue(mapOf("online" to true, "location" to "7.5,8.5", "time" to now()))
        // When checking names doRoMon, its marker is placed at the location stored in its node,
        // here 7.5,8.5.
        ref.child("checking").setValue(mapOf("user" to "doRoMon", "time" to now()))
        Host.idle()
        assertEquals(LatLng(7.5, 8.5), marker(main, "doRoMon").position)
    }

    @Test
    fun markerTapShowsOptionsAndGoToZoomsToIt() {
        val main = picked()
        val map = main.gMap!!
        val oujo = marker(main, "OUJO")
        // The tap is simulated by calling the listener kept in the map's private field. It sets
        // focus and shows the options view. goTo then centres OUJO at the maximum zoom, and a map
        // click hides the options again.
        Host.field<GoogleMap.OnMarkerClickListener>(map, "onMarkerClick").onMarkerClick(oujo)
        val view = mainView(main)
        assertEquals("OUJO", main.focus!!.name)
        assertEquals(View.VISIBLE, view.viewOption!!.visibility)
        view.requireView().findViewById<Button>(R.id.goTo).performClick()
        assertEquals(oujo.position, map.cameraPosition.target)
        assertEquals(map.maxZoomLevel, map.cameraPosition.zoom)
        Host.field<GoogleMap.OnMapClickListener>(map, "onMapClick").onMapClick(LatLng(0.0, 0.0))
        assertEquals(View.GONE, view.viewOption!!.visibility)
    }

    @Test
    fun goMyMovesCameraToCurrentLocation() {
        val main = picked()
        Host.fix(20.0, 30.0)
        // goMyPos centres the camera on the latest fix, here 20.0,30.0.
        mainView(main).goMyPos!!.performClick()
        assertEquals(LatLng(20.0, 30.0), main.gMap!!.cameraPosition.target)
    }

    @Test
    fun waitForFriendListsItAndAnnouncesItOnline() {
        val main = Host.loggedIn(room).get()
        // No pick is needed here. A long press on goMyPos opens the popup, and waitName asks for a
        // name. "nobody" leaves arrFriendList empty.
        mainView(main).goMyPos!!.performLongClick()
        menu(R.id.waitName)
        answerDialog("nobody")
        assertEquals(0, main.myservice!!.arrFriendList.size)

        mainView(main).goMyPos!!.performLongClick()
        menu(R.id.waitName)
        answerDialog("doRoMon")
        val list = mainView(main).requireView().findViewById<RecyclerView>(R.id.listwait)
        // measure(0, 0) uses UNSPECIFIED specs, and the 500×500 layout then creates the holder for
        // row 0.
        list.measure(0, 0)
        list.layout(0, 0, 500, 500)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0) as Fm_MainView.AdapterWait.VHolder
        assertEquals("doRoMon", row.status.text.toString())
        // The row for doRoMon shows its name and the mc3 picture.
        assertEquals(R.drawable.mc3, shadowOf(row.image.drawable).createdFromResId)

        // Once doRoMon comes online, a notification titled "doRoMon online" is posted.
        ref.child("doRoMon").setValue(mapOf("online" to true, "time" to now()))
        Host.idle()
        val manager = Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(manager).allNotifications.any {
            it.extras.getCharSequence("android.title") == "doRoMon online" })
        // Speech waits for the TextToSpeech init callback, which is fired here by hand with
        // SUCCESS.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("doRoMon online", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun addAlertStoresCameraTargetUnderFocusedCharacter() {
        val main = picked()
        // OUJO already holds point1 to point3, so the new alert has to land at point4.
        ref.child("OUJO/alert").setValue(mapOf("point1" to mapOf("note" to "a"), "point2" to mapOf("note" to "b"),
            "point3" to mapOf("note" to "c")))
        Host.field<GoogleMap.OnMarkerClickListener>(main.gMap!!, "onMarkerClick").onMarkerClick(marker(main, "OUJO"))
        mainView(main).action!!.performClick()
        menu(R.id.m1)
        (main.vm.listenerFmOnReadyView.value as Fm_viewAdd).buttonSave!!.performClick()
        answerDialog("meet here")
        val target = main.gMap!!.cameraPosition.target
        assertEquals(mapOf("position" to "${target.latitude},${target.longitude}", "byUser" to "yoyo",
            "rFar" to 1000L, "note" to "meet here"), Host.read(ref.child("OUJO/alert/point4")))
        assertTrue(main.vm.listenerFmOnReadyView.value is Fm_MainView)
        // yoyo has no alerts yet, so addAlertToUser writes its first one at point1.
        main.addAlertToUser(MainActivity.FocusCharecter("yoyo"), "first")
        Host.idle()
        assertEquals("first", Host.read(ref.child("yoyo/alert/point1/note")))
    }

    @Test
    fun signOutAsksThenSetsOfflineStopsAndFinishes() {
        val main = picked()
        mainView(main).signOut!!.performClick()
        // The negative button keeps the activity open. The positive one sets yoyo offline, clears
        // userLogon, stops the foreground service and finishes the activity.
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(main.isFinishing)
        mainView(main).signOut!!.performClick()
        answerDialog(null)
        assertEquals(false, Host.read(ref.child("yoyo/online")))
        assertNull(main.myservice!!.userLogon)
        assertTrue(shadowOf(main.myservice).isForegroundStopped)
        assertTrue(main.isFinishing)
    }

    @Test
    fun lifecycleRebindsPopsBackAndChangesUser() {
        val controller = Host.loggedIn(room)
        val main = controller.get()
        // Tapping the picture opens character selection. Setting controlVmodel to 1 then brings
        // Fm_MainView back.
        mainView(main).userImage!!.performClick()
        Host.idle()
        main.vm.controlVmodel.value = 1
        Host.idle()
        assertTrue(main.vm.listenerFmOnReadyView.value is Fm_MainView)

        var changed: Boolean? = null
        // Switching from null to yoyo, then from yoyo to OUJO, answers true. It moves the online
        // flag from yoyo to OUJO and renames the service's model.
        main.onUser.changeUser(ref, null, "yoyo") { changed = it }
        Host.idle()
        main.onUser.changeUser(ref, "yoyo", "OUJO") { changed = it }
        Host.idle()
        assertEquals(true, changed)
        assertEquals(false, Host.read(ref.child("yoyo/online")))
        assertEquals(true, Host.read(ref.child("OUJO/online")))
        assertEquals("OUJO", main.myservice!!.modelUser.name)

        val host = shadowOf(Host.app as Application)
        // serConn is read by reflection. pause must unbind it, and resume must bind it again.
        val connection = Host.field<ServiceConnection>(main, "serConn")
        controller.pause()
        assertFalse(host.boundServiceConnections.contains(connection))
        controller.resume()
        Host.idle()
        assertTrue(host.boundServiceConnections.contains(connection))
        // The toast count is reset first. An announcement of yoyo, which is not the current OUJO,
        // must then show exactly one toast.
        ShadowToast.reset()
        ref.child("checking").setValue(mapOf("user" to "yoyo", "time" to now()))
        Host.idle()
        assertEquals(1, ShadowToast.shownToastCount())
        // An extra listener is registered just before teardown, so destroy must clear every
        // reference, including this one.
        main.onUser.createListenerFirebase(ref, "OUJO")
        controller.pause().stop().destroy()
        assertTrue(main.onUser.refArray.isEmpty())
    }
}
