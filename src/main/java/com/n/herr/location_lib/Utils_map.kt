/*
 * Groups helpers for an Android Google Maps screen into nested singleton objects: address lookups,
 * unit conversion, camera fitting, speed and acceleration tracking, HTTP fetching and bearing
 * arithmetic. The Places helpers in Address build a request URL and pass it to Linking.urlToJson
 * on a GlobalScope coroutine, then post the result back to the main dispatcher. Speed, Accel, Zoom
 * and LocationCal keep mutable state in object fields that every caller in the process shares.
 * Speed.speedKMH(Location) and Accel.presetAccelerator7 therefore depend on receiving successive
 * samples in order. The companion object works on signed bearings and converts them to 0..360
 * through bearingToDegree where a comparison needs it.
 */
package com.n.herr.location_lib

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.location.Geocoder
import android.location.Location
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Utils_map has no members of its own; callers reach the helpers through its nested objects and
 * its companion, for example Utils_map.Speed or Utils_map.kmToLat.
 */
class Utils_map {
    object Marker{
        /**
         * Takes the fragment view's visible rect and projects the point at half its width and
         * height back to map coordinates. The point is relative to the rect's size, not its global
         * offset. With no view the rect stays empty, so screen point (0,0) is projected.
         */
        fun centerMapFragment(mapFragment: Fragment, gMap: GoogleMap): LatLng {
            val rect = Rect()
            mapFragment.view?.getGlobalVisibleRect(rect)
            val centerPoint = Point(rect.width() / 2, rect.height() / 2)
            return gMap.projection!!.fromScreenLocation(centerPoint)

        }
    }
    object Address {
        @Throws(IOException::class)
        fun findPlaceByApiStation(station: String, apiKey: String, onComplete: (json: String?, error: String?) -> Unit) {
            // The station is URL-encoded, so spaces, & and # stay inside the query.
            loadDataUrl("${findPlaceByApi(0)}json?query=${URLEncoder.encode(station, "UTF-8")}&key=$apiKey&sensor=false", onComplete)
        }

        /**
         * The location goes in as "lat,lng" and the radius as the Float's text (500f becomes
         * 500.0); the keyword is URL-encoded.
         */
        fun findPlaceByApiNearBy(center: Location, radius: Float, station: String, apiKey: String,
                                 onComplete: (json: String?, error: String?) -> Unit) {
            loadDataUrl("${findPlaceByApi(1)}json?location=${center.latitude},${center.longitude}" +
                    "&radius=$radius&keyword=${URLEncoder.encode(station, "UTF-8")}&key=$apiKey", onComplete)
        }

        /**
         * Requests the details endpoint for one place id; the id goes into the URL as given.
         */
        fun findPlaceByApiNextPage(place_id: String, apiKey: String, onComplete: (json: String?, error: String?) -> Unit) {
            loadDataUrl("${findPlaceByApi(2)}json?placeid=$place_id&key=$apiKey", onComplete)
        }

        // downloads in the background, hands the result back on the main thread
        private fun loadDataUrl(url: String, onComplete: (json: String?, error: String?) -> Unit) {
            // A fresh Main-dispatcher scope is made for each request, and onComplete is launched
            // on it.
            val ui = CoroutineScope(Dispatchers.Main)
            // urlToJson does blocking network reads, so it runs on the GlobalScope default
            // dispatcher, off the main thread.
            GlobalScope.launch {
                // urlToJson reports either (body, null) or (null, message), and the pair is
                // forwarded unchanged.
                Linking.urlToJson(url) { str, code ->
                    ui.launch {
                        onComplete(str, code)
                    }
                }
            }
        }

        /**
         * 1 maps to nearbysearch, 2 to details, and any other value, including 0, to textsearch.
         * The trailing slash lets callers append "json?..." directly.
         */
        private fun findPlaceByApi(typeSearch: Int): String {
            return "https://maps.googleapis.com/maps/api/place/" + when (typeSearch) {
                1 -> "nearbysearch"
                2 -> "details"
                else -> "textsearch"
            } + "/"
        }

        /**
         * Reverse geocodes a single result and returns its first address line. An IOException is
         * printed and, like a null or empty list, yields an empty string.
         */
        fun getAlienAddress(geo: Geocoder, latLng: LatLng): String? {
            var list: List<android.location.Address>? = null
            try {
                list = geo.getFromLocation(latLng.latitude, latLng.longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return if (list != null && list.size != 0) list[0].getAddressLine(0) else ""
        }

        /**
         * Has three outcomes: "error address" when the geocoder throws IOException, "no address in
         * here" when no result comes back, or every address line joined with newlines.
         */
        fun getLocationAddress(geocoder: Geocoder, marker: com.google.android.gms.maps.model.Marker): String {
            val position = marker.position
            var list: List<android.location.Address>? = null
            var s = "error address"
            try {
                list = geocoder.getFromLocation(position.latitude, position.longitude, 1)
                // s is cleared only after the lookup returns, so the catch branch still returns
                // the error text.
                s = ""
            } catch (e: IOException) {
                return s
            }
            if (list != null && list.size != 0) {
                val address = list[0]
                val lines = ArrayList<String>()
                // maxAddressLineIndex is inclusive; when it is -1 the range is empty and the
                // joined text is empty.
                for (i in 0..address.maxAddressLineIndex) {
                    lines.add(address.getAddressLine(i))
                }
                s = lines.joinToString("\n")
            } else {
                s = "no address in here"
            }
            return s
        }

        /**
         * Returns the most specific name available: featureName, then adminArea, then
         * subAdminArea. It returns an empty string when all three are null, the lookup throws, or
         * there is no result.
         */
        fun getMainAddress(geocoder: Geocoder, latLng: LatLng): String {
            var address: android.location.Address? = null
            try {
                address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (address == null) {
                return ""
            }
            return address.featureName ?: address.adminArea ?: address.subAdminArea ?: ""
        }
    }
    object Distance {
        /**
         * Every listed pair converts to or from km. Any other pair returns data unchanged,
         * including same-unit pairs and pairs such as mi to m. Example: 5 km to mi gives 5 ×
         * 0.621371 ≈ 3.107.
         */
        fun fromDistTo(data:Float, from:String, to:String) = when {
            from=="km" && to=="mi" -> data * 0.621371f
            from=="km" && to=="nmi" -> data * 0.539957f
            from=="km" && to=="m" -> data * 1000
            from=="km" && to=="yd" -> data * 1093.61f
            from=="mi" && to=="km" -> data * 1.60934f
            from=="nmi" && to=="km" -> data * 1.852f
            from=="m" && to=="km" -> data * 0.001f
            from=="yd" && to=="km" -> data * 0.0009144f

            else -> data
        }
        /**
         * Only km/h to mph and km/h to knot are scaled; every other pair, including the reverse
         * directions, returns data unchanged.
         */
        fun fromSpeedTo(data:Float, from: String, to: String)=when{
            from=="km/h" && to=="mph" -> data * 0.621371f
            from=="km/h" && to=="knot" -> data * 0.539956f
            else ->data
        }
         /**
          * Scales an input speed tagged mph by 1.609 and one tagged knot by 1.852, so 10 mph gives
          * 16.09; null or any other tag keeps the value.
          */
         fun unitInput(unitSpeed:String?, speed: Float): Float {
            return unitSpeed?.let {
            when (it) {
                "mph" -> {
                    speed * 1.609f
                }
                "knot" -> {
                    speed * 1.852f
                }
                else -> {
                    speed
                }
            }
        }?:speed
        }
        /**
         * Inverse scaling for display, rounded to a whole number: 100 with knot gives
         * round(53.9957) = 54. Null and unknown tags return speed unrounded.
         */
        fun unitSpeedOutput(unitSpeed:String?, speed: Float):Float{
            return unitSpeed?.let{
            when{
                it =="knot" -> Math.round(speed*0.539957f).toFloat()
                it =="mph"-> Math.round(speed*0.621371f).toFloat()
                else-> speed
            }
            }?:speed
        }

        /**
         * The speed tag and flag select the factor. Under km/h, flag 0 keeps d and flag 1
         * multiplies it by 1000. Under mph, flag 0 gives d × 0.621371 and flag 1 gives d ×
         * 1093.61. Other flags under either tag, and the knot tag, use 0.539957.
         */
        fun unitDistOutput(tag:String?, d: Float, flag: Int): Float {
            return tag?.let {
                when (it) {
                    "knot" -> {
                        d * 0.539957f
                    }
                    "km/h" -> {
                        when {
                            flag == 0 -> d
                            flag == 1 -> d * 1000
                            flag == 0 -> d * 0.621371f
                            flag == 1 -> d * 1093.61f
                            else -> d * 0.539957f
                        }
                    }
                    "mph" -> {
                        when {
                            flag == 0-> d * 0.621371f
                            flag == 1-> d * 1093.61f
                            else-> d * 0.539957f
                        }
                    }
                    else -> d
                }
            }?:d
        }
        /**
         * Scales a km distance to the unit named by unitDist, for example 2 with "m" gives 2000;
         * null or an unknown tag returns d.
         */
        fun unitDistOutput(unitDist:String?,d:Float):Float{
            return unitDist?.let{
            when{
                it=="m" -> d*1000
                it=="mi" -> d*0.621371f
                it=="yd" -> d*1093.61f
                it=="nmi" -> d*0.539957f
                else -> d
            }
            }?:d
        }
    }
    object Path{
    /**
     * Removes each polyline from its map but leaves the list as it is, so the caller still holds
     * the removed references.
     */
    fun clearArrayPoly(lines:ArrayList<Polyline>?){
        lines?.forEach {
            it.remove()
        }
    }
        /**
         * Moves the camera at once, without animation, to fit the built bounds with 40 px padding;
         * LatLngBounds.Builder.build throws if no point was included.
         */
        fun setFitRoute(g:GoogleMap, builder: LatLngBounds.Builder){
            g.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),40))
        }
    }
    /**
     * Running statistics live in object fields, so every caller feeds and reads the same totals.
     */
    object Speed{
        var speeds=0f
        var nSpeeds=0f
        var avgDriveRoad=0f
        var maxDrive=0f
        /**
         * t and pre hold the wall-clock time and location of the previous fix that
         * speedKMH(Location) measures from.
         */
        var t = 0L
        var pre: Location?=null

        /**
         * Converts m/s to km/h: 10 m/s gives 36.
         */
        fun speedKMH(speedM: Float) = speedM * 3.6f

        /**
         * maxDrive follows every sample, while the running mean counts only positive speeds;
         * samples 20, 0, 40 give nSpeeds 2 and avgDriveRoad 30.
         */
        private fun presetCalSpeedDetail(speed: Float):Unit{
            maxDrive = if(speed > maxDrive) speed else maxDrive
            if(speed > 0) {
                nSpeeds++
                speeds += speed
                avgDriveRoad = (speeds/nSpeeds)
            }
        }

        /**
         * Divides the distance to the previous fix by the wall-clock time since that fix, not by
         * the fixes' own timestamps. The first call only stores the fix and time and returns 0.
         * Example: 25 m over 2.5 s gives 10 m/s, returned as 36 km/h.
         */
        fun speedKMH(lo: Location): Float {
            pre?.let {
                val d = it.distanceTo(lo)
                // Elapsed time in seconds, with its fraction, so fixes under a second apart count.
                val delTnow = ((System.currentTimeMillis()- t)/1000f)
                // Time and location are refreshed before returning so the next call measures from
                // this fix.
                t= System.currentTimeMillis()
                pre=lo
                return speedKMH(d / delTnow)
            }
            t= System.currentTimeMillis()
            pre=lo
            return 0f
        }
        /**
         * Hours left equals distance divided by speed, so 30 km at 60 km/h gives 0.5; a speed of 0
         * gives Infinity or NaN under float division.
         */
        fun calTimeH(leftDistanceKM:Float, curSpeedKmh:Float)=(leftDistanceKM/curSpeedKmh)

        /**
         * 1.5 min gives 90000 ms; any fraction of a millisecond is dropped by toLong.
         */
        fun minToMili(min:Float)=(min*60000).toLong()
    }

    object Zoom{
        var zoomRoadLevel= 0f
        var zoomCityLevel=0f
        var zoomBuilding=0f

        /**
         * Derives the zoom levels from the map's maximum; with a maximum of 21, building and road
         * become 16.8 and city becomes 10.5. The fields read 0 until this runs.
         */
        fun setZoom(g:GoogleMap){
            zoomBuilding=g.maxZoomLevel*0.8f
            zoomCityLevel=g.maxZoomLevel*0.5f
            zoomRoadLevel=g.maxZoomLevel*0.8f
        }
        /**
         * Fits the camera around every point in arr with 40 px padding; an empty list makes build
         * throw.
         */
        fun areaBound(gMap: GoogleMap, arr:ArrayList<LatLng>){
            val b = LatLngBounds.builder()
            arr.forEach {
                b.include(it)
            }
            gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(),40))
        }

    }
    object Linking{
        /**
         * Reads the body line by line on the calling thread and calls onComplete once, with either
         * the text or the IOException message. readLine strips line breaks, so the lines are
         * joined without separators. The connection is disconnected in finally on both paths.
         */
        fun urlToJson(url: String?, onComplete: (json: String?, error: String?) -> Unit) {
            var urlConnection:HttpURLConnection?=null
            try {
                urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.connect()
                var buffer = StringBuffer()
                BufferedReader(InputStreamReader(urlConnection.inputStream)).run {
                    var line: String? = ""
                    while (readLine()?.also { line = it } != null) {
                        buffer.append(line)
                    }
                    close()
                }
                onComplete(buffer.toString(), null)
            } catch (e: IOException) {
                e.printStackTrace()
                onComplete(null, e.message)
            } finally {
                urlConnection?.disconnect()
            }
        }


    }
    object Accel{
        /**
         * Receives one finished speed phase: the current acceleration, start and end speed,
         * duration in seconds, and the phase's extreme acceleration with the speed and second at
         * which it occurred.
         */
        interface InterfaceAccel{
            fun outputMeterAcc(current:Float, startKm:Float, endKm:Float, time:Long, maxAcc:Float, endKmM:Float, timeM:Long)
        }
        /**
         * startT1 marks when the current phase began, and resultStartSpd holds the speed it began
         * at.
         */
        var startT1=System.currentTimeMillis()
        var endTime=0L
        var diffSec=0L
        var mtrSec=0.278f
        var minAcc=0f
        var maxAcc=0f
        var maxAccMeter=0f
        var minAccMeter=0f
        var kmMaxMeter=0f
        var kmMinMeter=0f
        var timeMaxMeter=0L
        var timeMinMeter=0L
        var resultStartSpd=0f
        var downSpeed=false
        var presentSpeed=0f
        /**
         * up and down arm the two reports. Both start false, so nothing is reported until a
         * restart on an unchanged reading arms them.
         */
        var up=false
        var down=false
        var acc2=0f// accel
        /**
         * A rise with up armed reports the phase that just ended with its lowest acceleration and
         * starts a new phase; a fall with down armed mirrors this with the highest. Acceleration
         * is the speed change since the phase start × mtrSec ÷ diffSec. Example: going from 0 to
         * 36 after 4 s gives diffSec 5 and acc2 = 36 × 0.278 / 5 ≈ 2.0.
         */
        fun presetAccelerator7(speedKm:Float,ia:InterfaceAccel){
            if(speedKm > presentSpeed){//up
                if(up){
                    up=false
                    down=true
                    ia.outputMeterAcc(acc2, resultStartSpd,presentSpeed,diffSec,minAccMeter,kmMinMeter,timeMinMeter)
                    startT1= System.currentTimeMillis()
                    resultStartSpd=speedKm
                    minAccMeter=0f
                }
                downSpeed=false
            }else if(speedKm<presentSpeed){//down
                if(down){
                    down=false
                    up=true
                    ia.outputMeterAcc(acc2, resultStartSpd,presentSpeed,diffSec,maxAccMeter,kmMaxMeter,timeMaxMeter)
                    startT1= System.currentTimeMillis()
                    resultStartSpd=speedKm
                    maxAccMeter=0f
                }
                downSpeed=true
            }else if(speedKm==0f || ((speedKm==presentSpeed)&&diffSec>1)){
                resultStartSpd=speedKm
                startT1= System.currentTimeMillis()
                up=true
                down=true
            }
            endTime=System.currentTimeMillis()
            // The +1 keeps the divisor at least 1; 1500 ms gives 1 + 1 = 2 under integer division.
            diffSec=((endTime-startT1)/1000)+1
            acc2=(((speedKm - resultStartSpd)*mtrSec)/(diffSec))
            presentSpeed=speedKm
            // minAcc and maxAcc are lifetime extremes and are not reset here. The Meter fields
            // hold the extreme of the current phase with its speed and second.
            if(acc2<minAcc){ minAcc=acc2 }
            if(acc2>maxAcc){ maxAcc=acc2 }
            if(acc2>maxAccMeter){
                maxAccMeter=acc2
                timeMaxMeter=diffSec
                kmMaxMeter=speedKm
            }else if(acc2<minAccMeter){
                minAccMeter=acc2
                timeMinMeter=diffSec
                kmMinMeter=speedKm
            }
        }

    }
    /**
     * b1 and b2 are created once and overwritten on every distanceBeteen call.
     */
    object LocationCal{
        var b1:Location?=null
        var b2:Location?=null
        /**
         * Returns the distance in metres between the two points through Location.distanceTo.
         */
        fun distanceBeteen(l1:LatLng, l2:LatLng):Float{
            if(b1==null){ b1=Location("") }
            if(b2==null){ b2=Location("") }
            b1!!.run {
                this.latitude=l1.latitude
                this.longitude=l1.longitude
            }
            b2!!.run {
                this.latitude=l2.latitude
                this.longitude=l2.longitude
            }
            return b1!!.distanceTo(b2)
        }

        /**
         * Location.distanceBetween writes the distance in metres to index 0, the initial bearing
         * to index 1 and the final bearing to index 2.
         */
        fun getDistance(d1:LatLng, d2:LatLng): FloatArray {
            val clss = FloatArray(3)
            Location.distanceBetween(d1.latitude,d1.longitude,d2.latitude,d2.longitude,clss)
            return clss
        }
        /**
         * Makes a bearing relative to the camera's rotation: 30 with the camera at 10 gives 20.
         * The result is not wrapped, so -170 with the camera at 30 gives -200.
         */
        fun imporveBearing(bearing:Float, gMap: GoogleMap):Float{
            return bearing - gMap.cameraPosition.bearing
        }

    }



    companion object{


        /**
         * Returns false for any status other than SUCCESS. It shows the resolution dialog, with
         * request code 2404, only for user-resolvable errors.
         */
        fun isGooglePlayServicesAvailable(activity: Activity?): Boolean {
            val googleApi = GoogleApiAvailability.getInstance()
            val status = googleApi.isGooglePlayServicesAvailable(activity)
            if (status != ConnectionResult.SUCCESS) {
                if (googleApi.isUserResolvableError(status)) {
                    googleApi.getErrorDialog(activity, status, 2404).show()
                }
                return false
            }
            return true
        }

        /**
         * Returns a new wrapper holding the map view as a child, with i passed to connectTouchMap.
         */
        fun touchMap(originamMap:View, ac:Activity,i:cTouchableWrapper.iTouchMap): View{
            return cTouchableWrapper(ac).apply {
                addView(originamMap)
                connectTouchMap(i)
            }
        }
        /**
         * setMapStyle returns false when the style from R.raw.style_normal cannot be applied, and
         * a toast reports it.
         */
        fun modifyFastMap(g:GoogleMap,context:Context){
            val success: Boolean = g.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.style_normal))
            if (!success) {
                Toast.makeText(context, "style error!!", Toast.LENGTH_LONG).show()
            }

        }
        /**
         * The span grows toward the poles as cosine shrinks: 1 km at latitude 60 gives 1/(111.320
         * × 0.5) ≈ 0.01797.
         */
        fun kmToLong(km:Double, lat:Double):Double{
            return(km)/(111.320*cos(Math.toRadians(lat)))
        }
        /**
         * 1 km gives 1/110.574 ≈ 0.009044.
         */
        fun kmToLat(km:Double):Double{
            return km/110.574
        }
        /**
         * The bounds are exclusive, so a point on an edge is outside. d must use the south, north,
         * west, east order that areaRectLocation returns.
         */
        fun inAreaRect(wlat:Double,wlng:Double, d:DoubleArray):Boolean{
            return wlat>d[0] && wlat<d[1] && wlng>d[2] && wlng<d[3]
        }
        /*
           index 0 -south
                 1-north
                 2-west
                 3-east
        */
        fun areaRectLocation(mapLat:Double,mapLng:Double, km:Double):DoubleArray{
            // Example: 1 km around (0, 100) gives about [-0.009044, 0.009044, 99.991017,
            // 100.008983].
            val cal_Lat=kmToLat(km)
            val cal_Long=kmToLong(km, mapLat)
            return  doubleArrayOf(mapLat-cal_Lat, mapLat+cal_Lat, mapLng-cal_Long, mapLng+cal_Long)
        }
        /**
         * The result is in radians: road width 10 and distance 10 give atan(1) ≈ 0.785.
         */
        fun degreeSee(roadWidth:Float, seeDistance:Float):Float{
            val cal = atan((roadWidth / seeDistance).toDouble())
            return cal.toFloat()
        }

        /**
         * Bearings beyond ±90 become 360 - |bearing|, so 120 and -120 both give 240, while -45
         * stays -45.
         */
        fun convertDirect(bearing: Float): Float {
            return if(bearing>90 || bearing<-90) 360-abs(bearing) else bearing
        }

        /**
         * Returns the angle between two signed bearings. It passes direct "F" or "B" (within 90 or
         * not) plus "L" or "R". Same-sign bearings subtract; opposite signs add their magnitudes
         * and take 360 minus that past 180. Example: me 170 and obj -170 sum to 340, giving deg 20
         * and "F,R".
         */
        fun whereObject2(bearingMe: Float, bearingObj: Float, direct: (String) -> Unit): Float {
            val plusMe = findPlus(bearingMe)
            val plusObj = findPlus(bearingObj)
            var lr = "L"
            var deg: Float
            if (plusObj == plusMe) {
                lr = if (bearingObj < bearingMe) "L" else "R"
                deg = abs(abs(bearingMe) - abs(bearingObj))
            } else {
                deg = abs(bearingMe) + abs(bearingObj)
                if (deg <= 180) {
                    lr = if (bearingObj < bearingMe) "L" else "R"
                } else {
                    lr = if (bearingObj < bearingMe) "R" else "L"
                    deg = 360 - deg
                }
            }
            direct((if (deg <= 90) "F" else "B") + "," + lr)
            return deg
        }


        /**
         * re is measured in 0..360 from me to obj. Front means under 90 or over 270, and right
         * means strictly between 0 and 180, so re 0 or 180 gives "L". Example: me -90 (270) and
         * obj 0 give re 90, so the result is "B,R".
         */
        fun reDegree(me: Float, obj: Float): String {
            val meB = bearingToDegree(me)
            val objB = bearingToDegree(obj)
            var re = objB - meB
            if(re<0)re=360- abs(re)
            var fb=""
            if(re<90 || re > 270)
                fb="F"
            else re.let {
                fb="B"
            }
            return   fb+","+ if(re>0 && re <180) "R" else "L"

        }
        /**
         * Same classification, with a callback that ignores the angle.
         */
        fun whereObject(bearingMe:Float, bearingObj:Float) = whereObject(bearingMe, bearingObj){}


        /**
         * Classifies the folded difference. Within 30 gives "F,L" or "F,R" and passes the angle to
         * data; 30 to 90 gives plain "L" or "R"; beyond 90 gives "B,L" or "B,R". Exactly ±180
         * gives "B", and 0 gives an empty string.
         */
        fun whereObject(bearingMe:Float, bearingObj:Float, data:(Float)->Unit):String{
            var r=bearingObj - bearingMe
            // Example: r = 200 has r % 180 = 20, so it becomes (180 - 20) × -1 = -160; r = -200
            // becomes 160.
            if(abs(r) >180) r=(180-abs(r%180)) * (-1*(r%180)/abs(r%180))
            return when {
                r<0 && r>-30 -> {
                    data(r)
                    "F,L"
                }
                r>0 && r<30 -> {
                    data(r)
                    "F,R"
                }
                r<-90 && r>-180 -> "B,L"
                r>90 && r<180 -> "B,R"
                r>90 || r < -90 -> "B"
                r>0 -> "R"
                r<0 -> "L"
                else -> ""
            }
        }




        /**
         * When me ± 90 crosses the ±180 seam, every value is moved to 0..360 before comparing.
         * Otherwise obj is tested against me ± 90 as a signed bearing. Example: me 0 and obj 45
         * lie inside (-90, 90) with obj ≥ me, so the result is "F,R".
         */
        fun frontMe(me:Float, obj:Float):String{
            var fb="B"
            var lr="L"
            val b=me-180
            val c=Math.abs(b%180)*-1
            val fe=me+90
            val bk=me-90
            if ( fe>180 || bk<-179 ){
                val d=bearingToDegree(obj)
                val e=bearingToDegree(me)
                val f=bearingToDegree(fe)
                val g=bearingToDegree(bk)
                if(d<f && d>g){fb="F"
                    lr=if(d<e) "L" else "R"
                }else{
                    if(d>bearingToDegree(c)){ fb="B"
                    }else{fb="B"; lr="R"}
                    println("showwEX----- $d  ${bearingToDegree(c)}")
                }
            }else{
                fb=if(obj<fe && obj>bk) "F" else fb
                if(obj<0){
                    val objBear=bearingToDegree(obj)
                    if(objBear > bearingToDegree(c) ) lr="L"
                    else lr="R"
                }else lr=if(obj<me) "L" else "R"
            }
            return   ("$fb,$lr")
        }


        /**
         * Null text, or text whose first comma is not after index 0, gives (0, 0). Extra commas
         * are ignored beyond the first two parts, and a non-numeric part throws
         * NumberFormatException.
         */
        fun stringToLatLng(s: String?): LatLng {
            s?.let{
                if(it.indexOf(",")>0){
                    val (sLat,sLng) = it.split(",")
                    return LatLng(sLat.toDouble(), sLng.toDouble())
                }
            }?:return LatLng(0.0,0.0)
            return LatLng(0.0,0.0)
        }
        /**
         * Parses like stringToLatLng into a Location; text with no comma after index 0 gives a
         * Location at (0, 0).
         */
        fun stringToLocation(s: String): Location {
            if (s.indexOf(",") > 0) {
                val (sLat,sLng) = s.split(",")
                return  Location("").apply {
                    latitude=sLat.toDouble()
                    longitude=sLng.toDouble()
                }
            }else{
                return  Location("").apply {
                    latitude=0.0
                    longitude=0.0
                }
            }
        }
        /**
         * Returns 1 or -1 for non-zero input; 0 gives NaN from 0/0.
         */
        fun findSign(i:Float)=i/abs(i)

        /**
         * When |i| exceeds 90, both values are reflected as 180 - x before comparing. Example: i
         * 170 and i2 175 become 10 and 5, which is within a dif of 10, so the result is true. A
         * null i2 gives false.
         */
        fun dDif180(i: Float, i2: Float?,dif:Float): Boolean =i2?.let{
            var _i=i
            var _i2=it
            if( abs(i)>90 ){//กลับทิศ
                _i=180-i
                _i2=180-_i2
            }
            abs(_i-_i2)<=dif
        } ?: false
        /**
         * Wraps the sum with % 180 and subtracts 180 past 180: me 150 with side 90 gives 240 % 180
         * - 180 = -120.
         */
        fun bearingSide(me:Float, side:Float):Float{
            return (me+side)%180- (if( (me+side) >180 ) 180 else 0)
        }
        /**
         * Negative bearings gain 360, so -90 gives 270; values of 0 or more pass through.
         */
        fun bearingToDegree(bearing: Float):Float{
            var degree=bearing
            if(degree<0){
                degree += 360f
                if(degree>=360) degree=0f
            }
            return degree
        }
        fun degreeToBearing(deg: Float): Float {
            // 270 gives -90, and 90 and 180 stay as they are.
            return if( deg >180 ) deg-360 else deg
        }
        /**
         * Values from 90 to below 180 give E, 0 to below 90 and 180 or more give N, -90 to below 0
         * give W, and -179 to below -90 give S; anything lower gives an empty string.
         */
        fun findDirect(bearing:Float):String{
            return when {
                bearing >= 90 && bearing < 180 -> "E"
                bearing >= 0 -> "N"
                bearing >= -90 -> "W"
                bearing >= -179 || bearing == 180f -> "S"
                else -> ""
            }
        }
        /**
         * whereObject2 compares this flag for two bearings to tell same-sign pairs from opposite
         * ones.
         */
        fun findPlus(bearing:Float)=(bearing>=0)
        /**
         * N covers the range above -90 up to and including 90, and S covers the rest; EW is
         * reached only for NaN.
         */
        fun northSouth(bearing:Float):String {
            return when {
                bearing > -90 && bearing <= 90 -> "N"
                bearing <=-90 -> "S"
                bearing > 90 -> "S"
                else ->"EW"
            }
        }
    }

}
