/*
 * Callable action that only reports failure, by invoking the completion callback with false.
 */
package com.n.herr.myapplication

class ChangeUserFailedAction(private val complete: (success: Boolean) -> Unit) : () -> Unit {

    override fun invoke() {
        complete(false)
    }

}
