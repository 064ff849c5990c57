/*
 * Follows a moving location against one target point at a time and decides when to alert and when
 * to move on to the next target. SnapPointBasic gets its target from a caller filter and marks
 * itself in the area once inside the find radius. It asks for a new target after the alert
 * callback accepts or after the device leaves the area. SnapingMarkV1 adds heading checks:
 * onLoadMin picks a target for a bearing and sets a starting distance through initMin, and onDoMin
 * is then called on each update. Both pass the previous distance to alert as its old value.
 */
package com.n.herr.location_lib

import android.location.Location

class CheckingLocation {


    class SnapPointBasic {

        var inArea = false
        var botFocus: Data? = null
        private var completeLocation: Location? = null

        /**
         * Distance at the previous check. It is 0 until the first check after a target is loaded.
         */
        var savFar = 0f;

        data class Data(var position: Location)

        fun onListener(filter:  () -> Data?,
                       alert:  (d:Float,old:Float) -> Boolean,
                       removeDataThis: (Data) -> Unit,
                       cur: Location,
                       find:Float) {

            // true when the current target should be replaced by a new one
            val onCheck = {

                val distance = cur.distanceTo(botFocus!!.position)

                var rep = false
                if(distance<find){
                    // While approaching, alert receives values such as 40 and 55. Returning true
                    // completes the target and removes it through removeDataThis.
                    rep = alert(distance,savFar)
                    if (rep) {
                        completeLocation = botFocus!!.position
                        removeDataThis(botFocus!!)
                    }
                    inArea = true
                }else{
                    // Going back out of the radius after having been inside ends this target
                    // without an alert.
                    if(inArea){
                        rep =  true
                    }
                }
                savFar = distance
                rep
            }
 /**
  * The short-circuit runs onCheck only when a target exists, so its !! dereferences never see
  * null.
  */
 if (botFocus == null || onCheck()) {
     onLoadMin(filter)
 }

        }

        private fun onLoadMin(filter:  () -> Data?) {

            // If filter returns null, the next onListener call tries to load a target again.
            botFocus = filter()
            // Cleared so exit detection and the distance baseline start afresh for the new target.
            inArea = false
            savFar = 0f
        }


    }

    open class SnapingMarkV1 {
        var saveDFar = 0f
        var radiusFind = 1000f
        var bearingReference: Float? = null
        var alerted = false

        var botFocus: Data? = null

        data class Data(var position: Location)


        fun onLoadMin(
            l: Location,
            bearing:Float,
            filter: (Float) -> Data?
        ): Data? {

            /**
             * The bearing is saved even when no target is found, so a later onDoMin with a null
             * target can compare against it.
             */
            bearingReference =  bearing
            val minBot = filter(bearing)

            if (minBot !=null) {
                println("showwLoad init bot")
                botFocus = minBot
                return  initMin(minBot,l)
            }

            botFocus = null
            return null
        }
        fun onDoMin(dfind:Float,
                    bearingCar:Float,
            minBot: Data?,
                    l: Location,
                    alert:  (d:Float,old:Float) -> Boolean):Boolean {
            if(minBot==null && !Utils_map.dDif180(bearingCar,bearingReference,45f)){
                return false;
            }

            if (minBot != null) {
                val d =l.distanceTo(minBot.position)
                val b =l.bearingTo(minBot.position)
                println("showwload b: $bearingCar $b  $d $dfind")
                // Leaves the target when it has already alerted, when the distance has grown
                // (saveDFar 120 and d 130 triggers this), or when the Utils_map.dDif180 check on
                // the bearing to the target fails.
                if(alerted || d>saveDFar || !Utils_map.dDif180(bearingCar,b,30f)){
                    println("showwload out condition  $alerted  ${d>saveDFar}   ${!Utils_map.dDif180(bearingCar,bearingReference,20f)}")
                    reset()
                    return false
                }

                if(d<dfind){

                    alerted = alert(d,saveDFar)
                    if(alerted){
                        println("showwload alerted")
                        reset()
                        return  false
                    }else{
                        println("showwload wait alert")

                    }
                }
                // Saved only while the target is still being followed, so the next growth check
                // compares against this update.
                saveDFar= d
            }
            return true
        }
        private fun reset(){
            alerted = false
            bearingReference = null
            saveDFar = 0f
            botFocus = null
        }


        open  fun initMin(minbot: Data, l: Location): Data {
            botFocus = minbot
            // The selection distance is the first baseline, so the first onDoMin resets if the
            // device is already farther away than this.
            saveDFar = l.distanceTo(minbot.position)
            return minbot
        }


    }


}
