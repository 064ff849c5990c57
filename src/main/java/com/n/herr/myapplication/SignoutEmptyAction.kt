/*
 * A function object with no parameters whose invoke does nothing.
 */
package com.n.herr.myapplication

internal object SignoutEmptyAction : (() -> Unit) {

    override fun invoke() {

    }

}
