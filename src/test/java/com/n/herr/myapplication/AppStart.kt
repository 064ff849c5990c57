package com.n.herr.myapplication

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app in its Android host and prints what it reached (the README's start command). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Host.startService()
        val main = Host.startMain().get()
        println("MainActivity up: map ${main.gMap != null}, view ${main.vm.listenerFmOnReadyView.value?.javaClass?.simpleName}, service bound ${main.myservice != null}")
        val next = shadowOf(main).nextStartedActivityForResult
        println("opened ${next?.intent?.component?.className} for request ${next?.requestCode}")
    }
}
