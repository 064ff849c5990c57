/*
 * Robolectric tests of the Utils_view helpers on a bare AppCompatActivity. They cover
 * notifications, view centre, square sizing and capture, window flags, the soft keyboard and
 * screen orientation. Notification text is read back by id from the shadow NotificationManager
 * through the android.text and android.title extras.
 */
package com.n.herr.myapplication

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsViewTest {
    /**
     * Each test instance gets its own host activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun notificationsReachDownloadCompleteAndCallBack() {
        val manager = shadowOf(host.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun text(id: Int) = manager.getNotification(id).extras.getCharSequence("android.text").toString()
        // creatNotifi posts the "Download complete" text under id 7 after applying the builder
        // callback.
        Utils_view.creatNotifi(host, 7, "pictures") { it.setContentTitle("pic") }
        assertEquals("Download complete", text(7))

        var done: String? = null
        // The returned function takes four numbers. (4, 2, 2, 1) shows "2/4 in 1/2". When the
        // second number reaches the first, as in (4, 4, 2, 2), the text becomes "Download
        // complete" and the callback runs with "files" as its receiver.
        val progress = Utils_view.createNotifiDownload(host, 8, "files") { done = this }
        progress(4, 2, 2, 1)
        assertEquals("2/4 in 1/2", text(8))
        progress(4, 4, 2, 2)
        assertEquals("Download complete", text(8))
        assertEquals("files", done)

        // createNotification also creates the "service" channel before it posts id 9.
        Utils_view.createNotification(host, "service", 9, R.drawable.c1) { setContentTitle("on") }
        assertEquals("on", manager.getNotification(9).extras.getCharSequence("android.title"))
        assertTrue(manager.notificationChannels.any { it.id == "service" })
    }

    @Test
    fun viewCentreSquareAndCapture() {
        val view = View(host)
        val square = View(host)
        host.setContentView(FrameLayout(host).apply { addView(view, 200, 80); addView(square, 200, 80) })
        Host.idle()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The centre is the view's window position plus half its size: for 200×80 that is x+100
        // and y+40. The capture bitmap is the same 200×80.
        assertEquals(Point(at[0] + 100, at[1] + 40), Utils_view.getCenterView(view))
        assertEquals(Point(at[0] + 100, at[1] + 40), Utils_view.adjust.getCenterView(view))
        val capture = Utils_view.screen.screenCapture(view)
        assertEquals(200, capture.width)
        assertEquals(80, capture.height)

        // squareView sets both layout sides of the 200×80 view to 80.
        Utils_view.adjust.squareView(square)
        Host.idle()
        assertEquals(80, square.layoutParams.width)
        assertEquals(80, square.layoutParams.height)
    }

    @Test
    fun windowKeyboardAndRotation() {
        Utils_view.showHide.hideStatusBar(host)
        // hideStatusBar sets FLAG_FULLSCREEN, and keyboardNotPullView sets
        // SOFT_INPUT_ADJUST_NOTHING.
        assertTrue(host.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        Utils_view.showHide.keyboardNotPullView(host)
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, host.window.attributes.softInputMode)

        val field = EditText(host).also { host.setContentView(it) }
        val keyboard = host.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is shown first, so the check proves that hideKeyboard actually closed it.
        keyboard.showSoftInput(field, 0)
        Utils_view.showHide.hideKeyboard(host, field)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        // lockRotate fixes portrait, and unLockRotate hands orientation back to the sensor.
        Utils_view.screen.lockRotate(host)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.requestedOrientation)
        Utils_view.screen.unLockRotate(host)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.requestedOrientation)
    }
}
