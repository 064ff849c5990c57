/*
 * Mutable holder pairing a name with keyUser; both default to null, so it can be built empty.
 */
package com.n.herr.myapplication

data class DataCharacter(var name:String?=null,var keyUser:String?=null)
