/*
 * Builds and posts Android notifications in three ways: a status notification that the caller
 * configures through a callback, a helper that attaches a tap action to a builder, and a progress
 * notification driven by a returned updater lambda. notificationStatus creates the channel on
 * Android O and later before posting. notifiDownload keeps one builder inside its closure, so
 * every update reposts under the same id. setEvent takes a builder, so it can be called inside the
 * addBuilder callback.
 */
package com.n.herr.lib_general

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class Notification_custom(){


    companion object {
        fun notificationStatus(
            context: Context,
            idChannel: String,
            idIndex: Int,
            idIcon: Int,
            addBuilder: ((NotificationCompat.Builder) -> Unit)
        ): NotificationManager {
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, idChannel)
            builder.setSmallIcon(idIcon)
            // The callback runs before build(), so whatever it sets, such as title, text or a
            // content intent, is part of the posted notification.
            addBuilder(builder)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from API 26, so the channel is created only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(idChannel, "name", importance)
                notificationManager.createNotificationChannel(channel)
            }
            // Posting again with the same idIndex replaces the earlier notification with that id.
            notificationManager.notify(idIndex, builder.build());

            return notificationManager
        }

        fun setEvent(
            n: NotificationCompat.Builder,
            setIntent: Intent,
            saveIntent: (Intent) -> PendingIntent
        ) {

            // The caller chooses how the intent is wrapped, for example as an activity or
            // broadcast with its own flags, and the result becomes the tap action.
            val contentInt = saveIntent(setIntent)

            n.setContentIntent(contentInt)

        }


        fun notifiDownload(
            context: Context,
            idIndex: Int,
            idChannel: String,
            actionComplete: (String) -> Unit
        ): (Int, Int, Int, Int) -> Unit {
            val builDwn = NotificationCompat.Builder(context, idChannel).apply {
                setContentTitle("Download")
                setContentText("Download in progress")
                setSmallIcon(android.R.drawable.ic_menu_manage)
                priority = NotificationCompat.PRIORITY_LOW
            }

            val notiManager = NotificationManagerCompat.from(context)

            // The arguments are max, current, totalStep and currentStep, so (200, 50, 3, 1) shows
            // a bar at 50 of 200 with the text "50/200 in 1/3".
            return { max, current, totalStep: Int, currentStep: Int ->

                builDwn.setProgress(max, current, false)
                builDwn.setContentText("$current/$max in $currentStep/$totalStep")
                notiManager.notify(idIndex, builDwn.build())

                // Completion is detected only by equality. For example, current 200 with max 200
                // clears the bar, shows "Download complete" and then passes the channel id to
                // actionComplete.
                if (current == max) {
                    builDwn.setContentText("Download complete")
                        .setProgress(0, 0, false)
                    notiManager.notify(idIndex, builDwn.build())
                    actionComplete(idChannel)
                }
            }
        }


        fun notificationGroup() {}
    }
}
