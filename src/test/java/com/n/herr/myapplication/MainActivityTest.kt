package com.n.herr.myapplication

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsMapAndMainViewAndAsksForRoomLogin() {
        val service = Host.startService()
        val main = Host.startMain().get()
        assertNotNull(main.gMap)
        assert(main.vm.listenerFmOnReadyView.value is Fm_MainView)
        assertSame(service, main.myservice)
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(Ac_login::class.java.name, login.intent.component!!.className)
        assertEquals(99, login.requestCode)
    }
}
