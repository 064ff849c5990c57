/*
 * Mutable holder of a name, optional picture ids and an online flag.
 */
package com.n.herr.myapplication

class oCharacter {

    lateinit var name: String
    var picSleep: Int? = null
    var picMarker: Int? = null
    var idPic: Int? = null
    var online = false

}
