/*
 * Shared Robolectric helpers that the test classes use to drive the app. Almost every helper that
 * posts work ends with idle(), so tasks queued on the main looper run before the test asserts:
 * starting MainActivity, returning a result, clicking, simulating a fix, or reading the database.
 * startService has to run before startMain, because MainActivity's bindService is answered with
 * the binder registered there. loggedIn chains those two and then feeds in a login result, and
 * pick expects such a logged-in activity. The reflection helpers field and markers read private
 * state, such as the map's listeners and markers.
 */
package com.n.herr.myapplication

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.UUID

/**
 * What Android does around the app here: creates sService and hands its binder to bindService,
 * starts MainActivity, returns activity results, delivers GPS fixes; and what the user sees.
 */
object Host {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun startService(): sService {
        val service = Robolectric.buildService(sService::class.java).create().get()
        // Registers this instance's onBind binder for the sService component, so any later
        // bindService to that component connects to this same object. Tests can then compare it
        // with main.myservice or read its fields directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(app, sService::class.java), service.onBind(null))
        return service
    }

    /**
     * setup() takes the activity through create, start and resume. The idle() afterwards lets
     * anything it posted run, such as the map setup and the login request.
     */
    fun startMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /** MainActivity after Ac_login answered login_success for a new room. */
    fun loggedIn(room: String = room()): ActivityController<MainActivity> {
        // The service must be registered first, or MainActivity's bind in startMain finds nothing
        // to connect to.
        startService()
        val controller = startMain()
        // Plays the part of Ac_login finishing: it hands back login_success with the room name
        // under the "user" extra. LoginTest checks that Ac_login returns exactly this shape.
        shadowOf(controller.get()).receiveResult(Intent(app, Ac_login::class.java), MainActivity.login_success,
            Intent().putExtra("user", room))
        idle()
        return controller
    }

    /** Picks character index on Fm_selectCharacter, reached through the imUser picture. */
    fun pick(main: MainActivity, index: Int) {
        // The location permissions are granted before the click, so permission checks on the pick
        // path see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        (main.vm.listenerFmOnReadyView.value as? Fm_MainView)?.userImage?.performClick()
        idle()
        // The safe cast at the click skips the click when a fragment other than Fm_MainView is
        // showing. After idle the current fragment must be Fm_selectCharacter, or this hard cast
        // throws.
        val rv = (main.vm.listenerFmOnReadyView.value as Fm_selectCharacter).requireView()
            .findViewById<RecyclerView>(R.id.rvCharacter)
        // A RecyclerView builds no view holders until it is measured and laid out. The fixed
        // 1000×2000 size gives the rows a place, so that findViewHolderForAdapterPosition can
        // return one. It returns null otherwise, and the !! below then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
    }

    /**
     * Builds "room" plus the first 8 hex characters of a random UUID. Each test class instance
     * therefore works under its own database node.
     */
    fun room() = "room" + UUID.randomUUID().toString().take(8)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun fix(lat: Double, lng: Double) {
        // Moves the shadow clock forward 2 seconds before each fix, so consecutive fixes are not
        // stamped with the same instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // simulateLocation passes this GPS fix to the listeners registered with the shadow
        // LocationManager. Both timestamps are set from the current shadow clock.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    /** The value stored at ref, read as the app reads it. */
    fun read(ref: DatabaseReference): Any? {
        // Stays null if no value is stored, if onCancelled fires, or if the callback has not run
        // by the time idle() returns.
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, and throws
     * NoSuchFieldException for an unknown name. Because the cast is unchecked, a wrong T fails
     * only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * Reads the private "markers" list kept by the given GoogleMap object.
     */
    fun markers(map: GoogleMap): List<Marker> = field(map, "markers")

    /**
     * Searches depth-first in child order and returns the first EditText found, or null if the
     * tree has none.
     */
    fun firstEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEdit(view.getChildAt(it)) }
        else -> null
    }
}
