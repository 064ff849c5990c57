package com.n.herr.myapplication

import android.content.ComponentName
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What Android does around the app here: creates sService and hands its binder to bindService,
 * then starts MainActivity, the launcher activity.
 */
object Host {
    fun startService(): sService {
        val service = Robolectric.buildService(sService::class.java).create().get()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, sService::class.java), service.onBind(null))
        return service
    }

    fun startMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
