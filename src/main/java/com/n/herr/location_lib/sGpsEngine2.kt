/*
 * Wraps Google Play services location: startGoogleAPI builds and connects a GoogleApiClient, and
 * each onConnected runs runOnConnect. runOnConnect subscribes a fused-location callback whose
 * results go to the stored listener lambda on the main thread. A suspended connection reconnects,
 * so runOnConnect can run more than once and first removes the previous callback; destroy removes
 * updates and disconnects. getLocationNow reads the last known position once the fused client
 * exists. Nested helpers turn successive speed samples into acceleration figures and scale app
 * speed by a calibration factor; the objects among them are singletons, so every caller shares
 * their state.
 */
package com.n.herr.location_lib

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.internal.service.Common
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class sGpsEngine2{
    companion object{
        /**
         * Each call builds a new engine, so two callers share no connection or listener.
         */
        fun ins():sGpsEngine2{return sGpsEngine2()}
    }

    var gApi: GoogleApiClient? = null
    /**
     * Read only as the argument of a safe call on fuse, which stays null until the first
     * runOnConnect; Kotlin skips the argument then, so destroy before connecting never touches the
     * uninitialised callback.
     */
    lateinit var loCallback: LocationCallback
    var listenerLamda : ((Location)->Unit)? = null

    /**
     * The listener is stored before connecting because the location callback reads it later;
     * connected runs before updates are requested, and the engine is returned for chaining.
     */
    fun startGoogleAPI(context: Context,connected : (Bundle?)->Unit,onListener: (Location)->Unit):sGpsEngine2{


        listenerLamda = onListener

        gApi = GoogleApiClient.Builder(context)
                .addApi(Common.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks{
                    override fun onConnected(bundle: Bundle?) {
                        connected.invoke(bundle)
                        runOnConnect(context)
                    }
                    // Reconnecting leads back to onConnected, which subscribes again.
                    override fun onConnectionSuspended(cause: Int) { runOnSuppend() }

                })
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener{
                    override fun onConnectionFailed(result: ConnectionResult) {
                    }

                })
                .build()
        gApi?.connect()

        return this
    }

    var locatinManager : LocationManager? = null
    /**
     * Reports true when the GPS or the network provider is enabled, false when neither is.
     */
    private fun startSystemLocation(context: Context,listener: SystemLocation){
        locatinManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var isConn = false
        if (locatinManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)){ isConn = true }
        else if (locatinManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){ isConn = true }
        listener.isConnectLocationManager(isConn)
    }
    fun runOnConnect(context: Context){
        Log.i("showwss","Gps connected")
        val lr = LocationRequest()
        lr.priority= LocationRequest.PRIORITY_HIGH_ACCURACY

        lr.setInterval(1000);//1000 = 1 sec
        lr.setFastestInterval(100)//100 = 0.1 sec

        // A reconnect runs this again, so the previous callback stops first.
        fuse?.removeLocationUpdates(loCallback)
        loCallback = object : LocationCallback(){
            override fun onLocationResult(result: LocationResult?) {
                super.onLocationResult(result)
                if(result == null){return}

                // Only the newest location of a batched result reaches the listener.
                listenerLamda?.let {it(result.lastLocation)  }
            }
        }

        fuse = LocationServices.getFusedLocationProviderClient(context)
        // Passing the main looper makes every listener call run on the main thread.
        fuse!!.requestLocationUpdates(lr,loCallback,Looper.getMainLooper())
    }

    fun runOnSuppend(){ gApi?.connect() }
    fun destroy(){ fuse?.removeLocationUpdates(loCallback); gApi?.disconnect() }

    var fuse : FusedLocationProviderClient? = null //location provide client
    /**
     * Requires fuse, which runOnConnect sets; before the first connection the !! throws.
     */
    fun getLocationNow(mFun: (LatLng)->Unit){
        fuse!!.lastLocation.addOnSuccessListener { it ->
            // no last known location yet
            if (it == null) { return@addOnSuccessListener }
            val lat = it.latitude
            val long  = it.longitude
            mFun.invoke(LatLng(lat,long))
        }

        fuse!!.lastLocation.addOnFailureListener {
            Log.i("showwss",it.message.toString())
        }
    }

    var ll : ListenerLocation? = null
    interface ListenerLocation{ fun onSendLocation(l:Location) }
    interface SystemLocation{ fun isConnectLocationManager(b : Boolean) }


object accel{
    var endTime: Long = 0
    var presentSpeed = 0f
    var diffSec : Long = 0 //seconds request diff m start
    var resultAcc = 0f //result acc and send &
    var up : Boolean = false
    var down : Boolean = false
    var downSpeed = false

    var acc2 = 0f
    var maxAcc = 0f
    var minAcc = 0f;

    var timeAcc = 0
    var durationAcc : Long = 0
    var maxSpeed : Float = 0f
    var minSpeed : Float = 0f

    var startT1 : Long = System.currentTimeMillis()
    var startT2 : Long = 0
    var diffTs = 0f
    var diffMss = 0f

    var diffMil = 0L

    var resultStartSpd = 0f
    var resultEndSpd = 0f
    var resultTime = 0
    var mtrSec = 0.278f //kph v m s = 15.0/54.0

    var maxAccMeter : Float = 0f
    var timeMaxMeter : Long = 0
    var kmMaxMeter = 0f

    var minAccMeter : Float = 0f
    var timeMinMeter : Long = 0
    var kmMinMeter = 0f

    var lastSpd : Float = 0f
    var speed1 = 0f
    //accel 2
    var time1 = 0L


    /**
     * Splits driving into rising and falling phases. A rise while up is armed restarts the window
     * at the current time and speed and clears minAccMeter; a fall while down is armed does the
     * same and clears maxAccMeter. Both flags start false, so the first restart needs an equal
     * sample, such as standing at 0, to arm them.
     */
    fun presetAccelerator7(speedKm : Float){
        if (speedKm > presentSpeed) {
            if (up) {
                up = false;down = true
                startT1 = System.currentTimeMillis()
                resultStartSpd = speedKm
                minAccMeter = 0f
            }
            downSpeed = false
        } else if (speedKm < presentSpeed) {
            if (down) {
                down = false;up = true
                startT1 = System.currentTimeMillis()
                resultStartSpd = speedKm
                maxAccMeter = 0f
            }
            downSpeed = true
        } else{

            // A zero speed, or an unchanged speed when the previous call's diffSec was above 1,
            // restarts the window and arms both flags.
            if(speedKm == 0f || (speedKm == presentSpeed && diffSec > 1)){
                resultStartSpd = speedKm
                startT1 = System.currentTimeMillis()
                down = true;up = true
            }
        }


        endTime = System.currentTimeMillis()
        // Whole seconds plus one, so the divisor is never zero: 2500 ms gives 2 + 1 = 3.
        diffSec = (endTime - startT1)/1000 + 1

        // Speed gained since the window start, in m/s, over diffSec: 20 to 38 kph in 2500 ms gives
        // 18 * 0.278 / 3 ≈ 1.67 m/s².
        acc2 = (((speedKm - resultStartSpd) * mtrSec))/ diffSec

        presentSpeed = speedKm

        // These extremes span all calls, unlike the per-phase meter values below.
        minAcc = if(acc2 < minAcc){ acc2 }else{ minAcc }
        maxAcc = if(acc2 > maxAcc){ acc2 }else{ maxAcc }

        // The else if lets one sample update only one record, storing the window seconds and speed
        // at that peak.
        if(acc2 > maxAccMeter){ maxAccMeter = acc2;timeMaxMeter = diffSec;kmMaxMeter = speedKm}
        else if(acc2 < minAccMeter){ minAccMeter = acc2;timeMinMeter = diffSec;kmMinMeter = speedKm}


    }
}

inner class calibrate{

    /**
     * At 0, calCalibrateSpeed returns the raw speed unchanged.
     */
    var facCalibrate = 0f

    fun setupCalibrateSpeedCar(speedCar : Float,speedApp : Float){
        // An app speed of exactly 10 would make the divisor below zero, so the factor is reset
        // instead.
        if(speedCar == 0f || speedApp == 10f){ facCalibrate = 0f; return }
        // The factor scales only the app speed above 10 kph so that it meets the car's, and is
        // negative when the car is slower. Car 110, app 100: 10 / 90.
        facCalibrate = (speedCar - speedApp)/(speedApp - 10f)

    }

    fun calCalibrateSpeed(speedRawKm : Float):Float{
        // Below 10 kph the raw speed is returned unchanged; calibrated with car 110 and app 100, a
        // raw 100 gives 100 + 90 * 10 / 90 = 110.
        return if(speedRawKm < 10f){ speedRawKm }else{ speedRawKm + (speedRawKm - 10f)*facCalibrate }
    }

    fun resetCalibrate(){ facCalibrate = 0f }


}

/**
 * Shared fields for the two per-sample calculators; t0 and t1 are millisecond timestamps and t the
 * gap between them in seconds.
 */
open class aAcc{
    //for calc
    var speedStart = 0f //on click
    var speedMax = 0f //last calc speed
    var t1 = System.currentTimeMillis()
    var t = 0f
    var t0 = System.currentTimeMillis()
    var acc = 0f
    var acclast = 0f
}
object acc2 : aAcc(){
    /**
     * Only a rise yields a value; a steady or falling speed sets acc to 0 and restarts timing,
     * while acclast keeps the last rising result. Going from 10 to 12 in 0.5 s gives 4 per second.
     * Two samples in the same millisecond make t 0, and the float division then gives Infinity.
     */
    fun callAcc(speedM : Float){
        t1 = System.currentTimeMillis()
        t = (t1 - t0)/1000.0f

        // The change since the previous sample over the time since it.
        if(speedM > speedStart) { acc = (speedM - speedStart) / t;acclast = acc;t0 = t1 }
        else{ acc = 0f;t0 = System.currentTimeMillis(); }

        speedStart = speedM

    }
}
object breaker : aAcc(){


    fun callBreaker(speedM : Float){

        t1 = System.currentTimeMillis()
        t = (t1 - t0)/1000.0f

        // speedMax holds only the previous sample; a drop gives a negative value, 30 to 24 over 2
        // s giving -3, and anything else gives 0.
        if(speedM < speedMax){ acc = (speedM - speedMax)/t;acclast = acc;t0 = t1 }
        else{ acc = 0f;t0 = System.currentTimeMillis() }

        speedMax = speedM
    }
}
}
