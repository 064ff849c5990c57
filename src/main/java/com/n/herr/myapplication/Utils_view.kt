/*
 * Collects view, notification, keyboard and screen helpers in a companion object and three nested
 * objects. None of them holds fields; each helper takes the Activity, Context or View it works on.
 * Each notification helper builds a NotificationCompat.Builder and lets a caller lambda change it
 * before it is posted. createNotifiDownload instead returns a closure that keeps its builder and
 * manager and posts again on every progress call. The geometry helpers read view sizes, which are
 * 0 until the view has been laid out.
 */
package com.n.herr.myapplication

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class Utils_view() {

    companion object {
        /**
         * Adds half the width and height to the view's top-left window position, so a 100x40 view
         * at (10, 20) gives (60, 40); integer division drops an odd pixel.
         */
        fun getCenterView(boundView: View): Point {

            val location = IntArray(2)
            boundView.getLocationInWindow(location)

            val centerY = location[1] + (boundView.height / 2)
            val centerX = location[0] + (boundView.width / 2)

            return Point(centerX, centerY)
        }


        /**
         * Posts twice under idIndex: first after action has changed the builder, then at once with
         * the completion text and the progress bar cleared, so the second replaces the first. The
         * manager is returned so the caller can reuse the id.
         */
        fun creatNotifi(context: Context, idIndex: Int, idChannel: String, action: (NotificationCompat.Builder) -> Unit): NotificationManagerCompat {

            val builder = NotificationCompat.Builder(context, idChannel)

            builder.setContentTitle("Picture Download")
                .setContentText("Download in progress")
                .setSmallIcon(android.R.drawable.ic_menu_manage)
                .setPriority(NotificationCompat.PRIORITY_LOW)


            // Issue the initial notification

            val notificationManager = NotificationManagerCompat.from(context)

            // The caller's changes stay on the builder unless the completion text and progress
            // reset below overwrite them.
            action(builder)

            notificationManager.notify(idIndex, builder.build())

            builder.setContentText("Download complete")
                .setProgress(0, 0, false)
            notificationManager.notify(idIndex, builder.build())

            return notificationManager

        }

        /**
         * Nothing is posted until the returned closure is called; each call sets new progress and
         * text and posts again under idIndex on the shared builder. For example, (10, 4, 3, 2)
         * shows "4/10 in 2/3". actionComplete must be crossinline because it runs inside that
         * closure, not directly.
         */
        inline fun createNotifiDownload(context: Context, idIndex: Int, idChannel: String, crossinline actionComplete: String.() -> Unit) : (Int,Int,Int,Int) -> Unit {

            val builder = NotificationCompat.Builder(context, idChannel)



            builder.setContentTitle("Download")
                .setContentText("Download in progress")
                .setSmallIcon(android.R.drawable.ic_menu_manage)
                .setPriority(NotificationCompat.PRIORITY_LOW)



            val notificationManager = NotificationManagerCompat.from(context)


            val action = { max:Int, currentProgress : Int, totalStep : Int, currentStep : Int ->

                builder.setProgress(max, currentProgress, false)
                builder.setContentText("$currentProgress/$max in $currentStep/$totalStep")
                notificationManager.notify(idIndex, builder.build())


                if(max == currentProgress ){
                    // Reached whenever currentProgress equals max, for example (10, 10, 3, 3), so
                    // each such call posts completion again and runs actionComplete with idChannel
                    // as receiver.
                    builder.setContentText("Download complete")
                            .setProgress(0, 0, false)
                    notificationManager.notify(idIndex, builder.build())
                    idChannel.actionComplete()
                }
            }

            return action

        }


        /**
         * Unlike the other two helpers, this uses the platform NotificationManager and, on API 26
         * and above, creates a default-importance channel with the id idChannel before posting.
         * addBuilder runs first and only changes the builder.
         */
        fun createNotification(context: Context, idChannel: String, idIndex: Int, idIcon: Int, addBuilder: NotificationCompat.Builder.() -> Unit): NotificationManager {

            val builder = NotificationCompat.Builder(context, idChannel)
                .setSmallIcon(idIcon)

            addBuilder(builder)


            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(idChannel, "name", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            notificationManager.notify(idIndex, builder.build())

            return notificationManager

        }
    }


    object adjust {

        // Shrinks the view to a square using its smaller side
        fun squareView(view: View) {

            // Deferred with post so width and height are read after layout, not as 0; assigning
            // layoutParams then requests a new layout.
            view.post {
                val size = minOf(view.width, view.height)

                view.layoutParams = view.layoutParams.apply {
                    width = size
                    height = size
                }



            }
        }

        /**
         * Same calculation as the companion's getCenterView.
         */
        fun getCenterView(boundView: View): Point {

            val location = IntArray(2)
            boundView.getLocationInWindow(location)

            val centerY = location[1] + (boundView.height / 2)
            val centerX = location[0] + (boundView.width / 2)

            return Point(centerX, centerY)


        }

    }

    object showHide {

        /**
         * Sets FLAG_FULLSCREEN on the window; nothing in these helpers clears it.
         */
        fun hideStatusBar(ac: Activity) {
            ac.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        fun hideKeyboard(c: Context, viewCall: View) {

            val imm = c.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags 0 means the keyboard is hidden even when it was opened explicitly.
            imm.hideSoftInputFromWindow(viewCall.windowToken, 0)
        }

        fun keyboardNotPullView(ac: Activity) {

            // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
            ac.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

    }

    object screen {


        fun lockRotate(ac: Activity) {

            // Any value other than portrait, including undefined, locks to landscape.
            val currentOrientation = ac.resources.configuration.orientation
            ac.requestedOrientation =
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
        }

        fun unLockRotate(ac: Activity) {

            // Lets the sensor choose the orientation again, undoing lockRotate.
            ac.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        fun screenCapture(view: View): Bitmap {
            view.buildDrawingCache()

            // The cache is copied because destroyDrawingCache releases it next; the returned
            // ARGB_8888 copy is immutable.
            val bitmap = view.drawingCache.copy(Bitmap.Config.ARGB_8888, false)
            view.destroyDrawingCache()
            return bitmap;

        }


    }


}
