/*
 * Shared no-op action for places that need a callback where nothing should run.
 */
package com.n.herr.myapplication

object EmptyAlertAction : () -> Unit {

    override fun invoke() {
        // Nothing
    }

}
