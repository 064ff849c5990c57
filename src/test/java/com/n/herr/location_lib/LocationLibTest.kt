/*
 * Checks the Utils_map helpers, the speed and acceleration code reached through sGpsEngine2, and
 * the arrival checks in CheckingLocation under Robolectric. Most tests are plain arithmetic on
 * bearings, units and coordinates. Others need a hosted SupportMapFragment, a shadowed Geocoder or
 * a local HTTP server. Members such as Utils_map.Speed, Utils_map.Accel and sGpsEngine2.acc2 are
 * reached through their class names, so values left by one call carry into the next within a test.
 */
package com.n.herr.location_lib

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationLibTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Creates a Location with an empty provider name; only latitude and longitude matter to these
     * tests.
     */
    private fun at(lat: Double, lng: Double = 0.0) = Location("").apply { latitude = lat; longitude = lng }

    /**
     * Commits the fragment into the content view and idles the main looper so the getMapAsync
     * callback has run. The !! fails the test if no map was delivered.
     */
    private fun map(): GoogleMap {
        val fragment = SupportMapFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        var map: GoogleMap? = null
        fragment.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    @Test
    fun unitConversions() {
        // Worked: 10 km is 6.21371 mi, 2 km is 2000 m, and 100 km/h is about 53.9956 knots or
        // 62.1371 mph. 60 mph read as input becomes 96.54, and a null unit returns the input
        // unchanged. Speed outputs come back as whole numbers, 62 and 54.
        assertEquals(6.21371f, Utils_map.Distance.fromDistTo(10f, "km", "mi"), 1e-4f)
        assertEquals(2000f, Utils_map.Distance.fromDistTo(2f, "km", "m"))
        assertEquals(5f, Utils_map.Distance.fromDistTo(5f, "km", "km"))
        assertEquals(53.9956f, Utils_map.Distance.fromSpeedTo(100f, "km/h", "knot"), 1e-3f)
        assertEquals(62.1371f, Utils_map.Distance.fromSpeedTo(100f, "km/h", "mph"), 1e-3f)
        assertEquals(96.54f, Utils_map.Distance.unitInput("mph", 60f), 1e-3f)
        assertEquals(5f, Utils_map.Distance.unitInput(null, 5f))
        assertEquals(62f, Utils_map.Distance.unitSpeedOutput("mph", 100f))
        assertEquals(54f, Utils_map.Distance.unitSpeedOutput("knot", 100f))
        assertEquals(2000f, Utils_map.Distance.unitDistOutput("m", 2f))
        assertEquals(2000f, Utils_map.Distance.unitDistOutput("km/h", 2f, 1))
        assertEquals(1093.61f, Utils_map.Distance.unitDistOutput("mph", 1f, 1), 1e-3f)
        // 10 becomes 36, 30 over 60 gives 0.5, 1.5 minutes is 90000 ms, and 110.574 km is one
        // degree of latitude. degreeSee(10, 10) gives 0.785, which is atan(10/10) in radians.
        assertEquals(36f, Utils_map.Speed.speedKMH(10f))
        assertEquals(0.5f, Utils_map.Speed.calTimeH(30f, 60f))
        assertEquals(90000L, Utils_map.Speed.minToMili(1.5f))
        assertEquals(1.0, Utils_map.kmToLat(110.574), 1e-9)
        assertEquals(0.785f, Utils_map.degreeSee(10f, 10f), 1e-3f)
    }

    @Test
    fun bearingsAndDirections() {
        // Negative angles get 360 added, so -120 becomes 240. whereObject2 measures across the
        // ±180 seam, so going from 170 to -170 is 20 degrees, on side 'F,R'.
        assertEquals(240f, Utils_map.convertDirect(-120f))
        assertEquals(45f, Utils_map.convertDirect(45f))
        var side = ""
        assertEquals(20f, Utils_map.whereObject2(170f, -170f) { side = it })
        assertEquals("F,R", side)
        // The result depends on which bearing comes first: 40 after 10 gives 'F,R', the reverse
        // gives 'F,L', and 0 against 180 gives 'B,L'.
        assertEquals("F,R", Utils_map.reDegree(10f, 40f))
        assertEquals("F,L", Utils_map.reDegree(40f, 10f))
        assertEquals("B,L", Utils_map.reDegree(0f, 180f))
        var ahead = 0f
        assertEquals("F,L", Utils_map.whereObject(0f, -10f) { ahead = it })
        assertEquals(-10f, ahead)
        // Offsets of 100 and -100 give 'B,R' and 'B,L', while 50 and -50 give a bare 'R' and 'L'
        // with no front or back letter.
        assertEquals(listOf("F,R", "B,R", "B,L", "R", "L"),
            listOf(-170f, 100f, -100f, 50f, -50f).map { Utils_map.whereObject(if (it == -170f) 170f else 0f, it) })
        assertEquals("F,L", Utils_map.frontMe(0f, -45f))
        // Bearings 170 and 160 count as within 15 of each other, and a null second bearing gives
        // false. bearingSide wraps 170 plus 30 to -160.
        assertTrue(Utils_map.dDif180(170f, 160f, 15f))
        assertFalse(Utils_map.dDif180(10f, null, 90f))
        assertEquals(-160f, Utils_map.bearingSide(170f, 30f))
        // bearingToDegree and degreeToBearing undo each other here, mapping -90 to 270 and back.
        assertEquals(270f, Utils_map.bearingToDegree(-90f))
        assertEquals(-90f, Utils_map.degreeToBearing(270f))
        // findDirect gives E for 100, N for 10, W for -10 and S for -100. northSouth calls only 10
        // 'N'; both 100 and -100 give 'S'.
        assertEquals(listOf("E", "N", "W", "S"), listOf(100f, 10f, -10f, -100f).map { Utils_map.findDirect(it) })
        assertEquals(-1f, Utils_map.findSign(-3f))
        assertEquals(listOf("N", "S", "S"), listOf(10f, -100f, 100f).map { Utils_map.northSouth(it) })
    }

    @Test
    fun textToPlacesAndAreaRect() {
        // Text of the form 'lat,lng' parses to a LatLng. The text 'null', a null value and
        // unparsable text all give zero coordinates.
        assertEquals(LatLng(13.7, 100.5), Utils_map.stringToLatLng("13.7,100.5"))
        assertEquals(LatLng(0.0, 0.0), Utils_map.stringToLatLng("null"))
        assertEquals(LatLng(0.0, 0.0), Utils_map.stringToLatLng(null))
        assertEquals(2.5, Utils_map.stringToLocation("1.5,2.5").longitude, 0.0)
        assertEquals(0.0, Utils_map.stringToLocation("x").latitude, 0.0)
        // A box of size 1.0 around the point leaves 0.1 degree north, about 11 km, outside. At 60
        // degrees north, 0.0095 of latitude (about 1.05 km) is outside while 0.015 of longitude
        // (about 0.83 km) is inside, so the box spans more degrees of longitude than latitude
        // there.
        val rect = Utils_map.areaRectLocation(13.7, 100.5, 1.0)
        assertTrue(Utils_map.inAreaRect(13.7, 100.5, rect))
        assertFalse(Utils_map.inAreaRect(13.8, 100.5, rect))
        val north = Utils_map.areaRectLocation(60.0, 10.0, 1.0)
        assertTrue(Utils_map.inAreaRect(60.0, 10.015, north))
        assertFalse(Utils_map.inAreaRect(60.0095, 10.0, north))
    }

    @Test
    fun urlToJsonReadsLocalServerAndReportsFailure() {
        // Port 0 lets the system pick a free port. The body holds a line break that the expected
        // JSON lacks.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "{\"a\":\n1}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/place"
        val got = ArrayList<String?>()
        Utils_map.Linking.urlToJson(url) { json, error -> got.add(json); got.add(error) }
        server.stop(0)
        Utils_map.Linking.urlToJson(url) { json, error -> got.add(json); got.add(error?.let { "error" }) }
        // The expected order needs the first callback to have run before the server stopped. The
        // second call gets null JSON and an error, mapped to 'error' so that the message text is
        // not compared.
        assertEquals(listOf("{\"a\":1}", null, null, "error"), got)
    }

    @Test
    fun geocoderAddresses() {
        // The shadowed Geocoder returns whatever list is set on it. With the list empty, the
        // marker-based lookup gives a fixed message instead of an empty string.
        val geo = Geocoder(host)
        val marker = map().addMarker(MarkerOptions().position(LatLng(1.0, 2.0)))
        shadowOf(geo).setFromLocation(listOf(Address(Locale.US).apply {
            setAddressLine(0, "1 Main St")
            adminArea = "Bangkok"
        }))
        assertEquals("1 Main St", Utils_map.Address.getAlienAddress(geo, LatLng(1.0, 2.0)))
        assertEquals("Bangkok", Utils_map.Address.getMainAddress(geo, LatLng(1.0, 2.0)))
        assertEquals("1 Main St", Utils_map.Address.getLocationAddress(geo, marker))
        shadowOf(geo).setFromLocation(emptyList())
        assertEquals("", Utils_map.Address.getAlienAddress(geo, LatLng(1.0, 2.0)))
        assertEquals("", Utils_map.Address.getMainAddress(geo, LatLng(1.0, 2.0)))
        assertEquals("no address in here", Utils_map.Address.getLocationAddress(geo, marker))
    }

    @Test
    fun mapHelpersMoveCameraAndStyle() {
        // areaBound on (10, 20) and (12, 22) centres the camera on the midpoint (11, 21), which
        // centerMapFragment reads back. setZoom makes zoomBuilding 0.8 of the maximum zoom, and
        // the two distance functions must agree within 1 m.
        val map = map()
        assertTrue(Utils_map.isGooglePlayServicesAvailable(host))
        Utils_map.modifyFastMap(map, host)
        assertNull(ShadowToast.getLatestToast())
        Utils_map.Zoom.setZoom(map)
        assertEquals(map.maxZoomLevel * 0.8f, Utils_map.Zoom.zoomBuilding)
        Utils_map.Zoom.areaBound(map, arrayListOf(LatLng(10.0, 20.0), LatLng(12.0, 22.0)))
        assertEquals(LatLng(11.0, 21.0), map.cameraPosition.target)
        assertEquals(11.0, Utils_map.Marker.centerMapFragment(host.supportFragmentManager.fragments[0], map).latitude, 0.01)
        assertEquals(90f, Utils_map.LocationCal.imporveBearing(90f, map))
        val d = Utils_map.LocationCal.distanceBeteen(LatLng(0.0, 0.0), LatLng(0.01, 0.0))
        assertEquals(d, Utils_map.LocationCal.getDistance(LatLng(0.0, 0.0), LatLng(0.01, 0.0))[0], 1f)
        val line = Polyline()
        Utils_map.Path.clearArrayPoly(arrayListOf(line))
        assertTrue(line.isRemoved)
    }

    @Test
    fun speedAndAcceleration() {
        val metres = at(0.0).distanceTo(at(0.0005))
        // The first reading is expected to be 0. After Speed.t is moved back 500, the second
        // reading must be within 8 of metres times 7.2.
        assertEquals(0f, Utils_map.Speed.speedKMH(at(0.0)))
        Utils_map.Speed.t -= 500
        assertEquals(metres * 7.2f, Utils_map.Speed.speedKMH(at(0.0005)), 8f)

        val reports = ArrayList<String>()
        val report = object : Utils_map.Accel.InterfaceAccel {
            override fun outputMeterAcc(current: Float, startKm: Float, endKm: Float, time: Long, maxAcc: Float,
                                        endKmM: Float, timeM: Long) { reports.add("$startKm-$endKm") }
        }
        // Four speeds, 0, 36, 72 and then 50, give only two reports. acc2 ends near 36 × 0.278,
        // about 10.
        listOf(0f, 36f, 72f).forEach { Utils_map.Accel.presetAccelerator7(it, report) }
        assertEquals(36 * 0.278f, Utils_map.Accel.acc2, 1e-3f)
        Utils_map.Accel.presetAccelerator7(50f, report)
        assertEquals(listOf("0.0-0.0", "36.0-72.0"), reports)
    }

    @Test
    fun engineCalibrationAndAcceleration() {
        val calibrate = sGpsEngine2().calibrate()
        // Worked: 110 against 100 scales readings by 1.1, so 100 reads 110 while 5 stays 5. 10
        // against 100 scales by 0.1, and a first value of 0 leaves 100 unchanged.
        calibrate.setupCalibrateSpeedCar(110f, 100f)
        assertEquals(110f, calibrate.calCalibrateSpeed(100f), 1e-3f)
        assertEquals(5f, calibrate.calCalibrateSpeed(5f))
        calibrate.setupCalibrateSpeedCar(10f, 100f)
        assertEquals(10f, calibrate.calCalibrateSpeed(100f), 1e-3f)
        calibrate.setupCalibrateSpeedCar(0f, 100f)
        assertEquals(100f, calibrate.calCalibrateSpeed(100f))

        listOf(0f, 36f, 72f).forEach { sGpsEngine2.accel.presetAccelerator7(it) }
        assertEquals(36 * 0.278f, sGpsEngine2.accel.acc2, 1e-3f)

        // Rising from 0 to 10 gives acc2 a positive acc, and falling from 10 to 4 gives breaker a
        // negative one. A drop to 5 sets acc2.acc to 0. Then each loop step moves t0 back 1000 and
        // changes the speed by 10, ending near 10 and -10.
        sGpsEngine2.acc2.callAcc(0f)
        sGpsEngine2.breaker.callBreaker(10f)
        Thread.sleep(100)
        sGpsEngine2.acc2.callAcc(10f)
        sGpsEngine2.breaker.callBreaker(4f)
        assertTrue(sGpsEngine2.acc2.acc > 0)
        assertTrue(sGpsEngine2.breaker.acc < 0)
        sGpsEngine2.acc2.callAcc(5f)
        assertEquals(0f, sGpsEngine2.acc2.acc)
        sGpsEngine2.breaker.callBreaker(30f)
        listOf(10f, 20f).forEach {
            sGpsEngine2.acc2.t0 -= 1000
            sGpsEngine2.acc2.callAcc(it)
            sGpsEngine2.breaker.t0 -= 1000
            sGpsEngine2.breaker.callBreaker(30f - it)
        }
        assertEquals(10f, sGpsEngine2.acc2.acc, 0.2f)
        assertEquals(-10f, sGpsEngine2.breaker.acc, 0.2f)
    }

    @Test
    fun snapPointAlertsAndDropsTargetOnLeaving() {
        // 0.01 degree of latitude is about 1.1 km, outside the 500 given, while 0.001 is about 111
        // m, inside. Entering sets inArea and leaving clears it. When the answer callback returns
        // true on entry, the remove callback takes the target and botFocus becomes null.
        val target = CheckingLocation.SnapPointBasic.Data(at(0.0))
        val targets = arrayListOf(target)
        var answer = false
        val snap = CheckingLocation.SnapPointBasic()
        val step = { lat: Double -> snap.onListener({ targets.firstOrNull() }, { _, _ -> answer }, { targets.remove(it) }, at(lat), 500f) }
        step(0.01)
        step(0.001)
        assertTrue(snap.inArea)
        step(0.01)
        assertFalse(snap.inArea)
        answer = true
        step(0.001)
        assertTrue(targets.isEmpty())
        assertNull(snap.botFocus)
    }

    @Test
    fun snapMarkTracksApproachAlertsAndStopsWhenMovingAway() {
        // The target sits 0.01 degree north. Stepping closer to 0.005 returns true. At 0.009,
        // within the 200 given, a true answer makes onDoMin return false. A fresh load followed by
        // a step south, away from the target, returns false, and so does null data.
        val mark = CheckingLocation.SnapingMarkV1()
        val bot = mark.onLoadMin(at(0.0), 0f) { CheckingLocation.SnapingMarkV1.Data(at(0.01)) }
        assertTrue(mark.onDoMin(200f, 0f, bot, at(0.005)) { _, _ -> false })
        assertFalse(mark.onDoMin(200f, 0f, bot, at(0.009)) { _, _ -> true })
        val again = mark.onLoadMin(at(0.0), 0f) { CheckingLocation.SnapingMarkV1.Data(at(0.01)) }
        assertFalse(mark.onDoMin(200f, 0f, again, at(-0.001)) { _, _ -> false })
        assertFalse(mark.onDoMin(200f, 90f, null, at(0.0)) { _, _ -> false })
    }

    @Test
    fun touchWrapperPassesTouchesOn() {
        val touched = ArrayList<String>()
        val map = View(host).apply { setOnTouchListener { _, _ -> touched.add("map"); true } }
        val wrapper = Utils_map.touchMap(map, host) { moved, _ -> touched.add("wrapper $moved") }
        wrapper.layout(0, 0, 100, 100)
        map.layout(0, 0, 100, 100)
        val now = SystemClock.uptimeMillis()
        // The DOWN event is consumed. The wrapper's callback fires first with true, then the
        // wrapped view's own touch listener runs.
        assertTrue(wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        assertEquals(listOf("wrapper true", "map"), touched)
    }
}
