/*
 * Exercises permission fragments, the SQLite helper and the notification helpers under
 * Robolectric. Fragments are committed with commitNow into a resumed AppCompatActivity, so their
 * start-up checks finish before the next line runs. Permission outcomes are then delivered by
 * calling onRequestPermissionsResult or onActivityResult directly. Every callback appends a line
 * to got, so each test checks the exact order of grants and refusals.
 */
package com.n.herr.lib_general

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.n.herr.myapplication.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class LibGeneralTest {
    private val app = RuntimeEnvironment.getApplication()
    private val owner = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val coarse = Manifest.permission.ACCESS_COARSE_LOCATION

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val got = ArrayList<String>()

    /**
     * The listener is set inside apply before the commit. The overlay test shows that permissions
     * already held are reported during commitNow, so a listener set afterwards would miss them.
     */
    private fun multiple(again: View, vararg permissions: String) = Multiple_permission.ins(*permissions).apply {
        i = object : Multiple_permission.iActionRun {
            override fun actionRun(grant: Multiple_permission.Grant) { got.add("ok ${grant.permi}") }
            override fun actionNoPermiss(grant: Multiple_permission.Grant) { got.add("no ${grant.permi}") }
            override fun viewPermitAgain(): View = again
        }
        owner.supportFragmentManager.beginTransaction().add(this, "").commitNow()
    }

    private fun asker(type: Int) = fm_permission.ins(type).apply {
        connectListener(object : fm_permission.iActionRun {
            override fun actionRun(id: Int) { got.add("run $id") }
            override fun actionNoPermiss(id: Int) { got.add("no $id") }
        })
        owner.supportFragmentManager.beginTransaction().add(this, null).commitNow()
    }

    /**
     * Walks the view tree depth-first and returns the first Snackbar layout, or null when none is
     * shown.
     */
    private fun snackbarView(view: View): View? = when (view) {
        is Snackbar.SnackbarLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { snackbarView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun multiplePermissionReportsGrantsAndOffersRegrantThatOpensSettings() {
        // Fine location is granted up front and coarse is refused in the result, giving 'ok' then
        // 'no'. The refusal makes the hidden button visible. Clicking it and idling lets the
        // snackbar appear, and clicking the snackbar must open this package's app-details
        // settings.
        shadowOf(app).grantPermissions(fine)
        val again = Button(owner).apply { visibility = View.GONE }
        owner.setContentView(again)
        val asker = multiple(again, fine, coarse)
        asker.onRequestPermissionsResult(0, arrayOf(coarse), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("ok $fine", "no $coarse"), got)
        assertEquals(View.VISIBLE, again.visibility)

        again.performClick()
        idle()
        snackbarView(owner.window.decorView)!!.performClick()
        val settings = shadowOf(owner).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun multiplePermissionMovesOnPastTheOverlayEntry() {
        // With overlays allowed, both entries pass at attach. With them refused, a cancelled
        // result on ac_requestcodeOverlay reports 'no' for the overlay and still goes on to report
        // the fine location grant.
        shadowOf(app).grantPermissions(fine)
        val overlay = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        ShadowSettings.setCanDrawOverlays(true)
        multiple(View(owner), overlay, fine)
        ShadowSettings.setCanDrawOverlays(false)
        multiple(View(owner), overlay, fine).onActivityResult(Multiple_permission.ac_requestcodeOverlay, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("ok $overlay", "ok $fine", "no $overlay", "ok $fine"), got)
    }

    @Test
    fun gpsPermissionFragmentNeedsOneGrant() {
        // For the gps type, one granted permission of the two is enough. Both refused leaves
        // openGps false and calls actionNoPermiss; one granted sets it true and calls actionRun. A
        // new fragment whose permission is already held runs at once.
        val asked = asker(fm_permission.gps)
        asked.onRequestPermissionsResult(fm_permission.gps, arrayOf(fine, coarse),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(false, asked.openGps)
        asked.onRequestPermissionsResult(fm_permission.gps, arrayOf(fine, coarse),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals(true, asked.openGps)
        shadowOf(app).grantPermissions(coarse)
        asker(fm_permission.gps)
        assertEquals(listOf("no 13", "run 13", "run 13"), got)
    }

    @Test
    fun permissionFragmentAnswersPhoneAndWriteSettingsTypes() {
        asker(fm_permission.phone).onRequestPermissionsResult(fm_permission.phone,
            arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Switches the WRITE_SETTINGS app op for this app's uid and package, which changes the
        // write-settings outcomes below.
        fun writeSettings(mode: Int) = appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, mode)
        writeSettings(AppOpsManager.MODE_IGNORED)
        // While the op is ignored, neither fragment reports anything at attach. Once it is
        // allowed, even a RESULT_CANCELED activity result makes both run, and a fresh brightness
        // fragment runs at once.
        val screenOff = asker(fm_permission.screenOff)
        val brightness = asker(fm_permission.brightness)
        assertEquals(listOf("run 19"), got)
        writeSettings(AppOpsManager.MODE_ALLOWED)
        screenOff.onActivityResult(fm_permission.screenOff, Activity.RESULT_CANCELED, null)
        brightness.onActivityResult(fm_permission.brightness, Activity.RESULT_CANCELED, null)
        asker(fm_permission.brightness)
        assertEquals(listOf("run 19", "run 14", "run 20", "run 20"), got)
    }

    @Test
    fun databaseUpsertsByIdListsNewestFirstAndRemoves() {
        // save with id 0 inserts a row and returns the new id, while save with an existing id
        // rewrites that row and returns the same id. Listing reads column 1, the name, with the
        // newest row first. removeRow takes a raw where clause.
        val db = Database_me(app)
        val table = Database_me.TableA.table
        fun row(name: String) = ContentValues().apply { put(Database_me.TableA.name, name) }
        fun names() = ArrayList<String>().also { out -> db.getData(table) { out.add(it.getString(1)) } }
        val first = db.save(table, 0, row("a"))
        val second = db.save(table, 0, row("b"))
        assertEquals(first, db.save(table, first, row("a2")))
        assertEquals(listOf("b", "a2"), names())
        db.removeRow(table, "_ID=$second")
        assertEquals(listOf("a2"), names())
    }

    @Test
    fun databaseUpgradeAddsMissingDateColumn() {
        // An in-memory database holding the old two-column table. Upgrading from 1 to 2 must add
        // the date column, which appears at index 0 of the one-column query.
        val old = SQLiteDatabase.create(null)
        old.execSQL("CREATE TABLE tableA(_ID INTEGER PRIMARY KEY, name TEXT)")
        Database_me(app).onUpgrade(old, 1, 2)
        old.rawQuery("SELECT date FROM tableA", null).use { assertEquals(0, it.getColumnIndex("date")) }
    }

    @Test
    fun notificationsPostStatusAndDownloadProgress() {
        // The status notification is posted under the given id 5 on channel 'friends', with the
        // builder lambda setting its title.
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Notification_custom.notificationStatus(app, "friends", 5, R.drawable.c1) { it.setContentTitle("hi") }
        assertEquals("hi", manager.getNotification(5).extras.getCharSequence("android.title"))
        assertTrue(manager.notificationChannels.any { it.id == "friends" })

        var done: String? = null
        val progress = Notification_custom.notifiDownload(app, 6, "files") { done = it }
        // Worked: arguments 10, 4, 3, 1 show '4/10 in 1/3' and leave done null. Arguments 10, 10,
        // 3, 3, with both counts complete, show 'Download complete' and hand the given name to
        // done.
        progress(10, 4, 3, 1)
        assertEquals("4/10 in 1/3", manager.getNotification(6).extras.getCharSequence("android.text"))
        assertEquals(null, done)
        progress(10, 10, 3, 3)
        assertEquals("Download complete", manager.getNotification(6).extras.getCharSequence("android.text"))
        assertEquals("files", done)
    }
}
