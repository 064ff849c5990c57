/*
 * When invoked, activates name under the log child of the online room and passes
 * SignoutEmptyAction as the callback.
 */
package com.n.herr.myapplication

class SignoutActivate(
    private val name:String,
    private val log:String,
    service: sService,
private val activity: MainActivity):()->Unit{
    override fun invoke() {
        activity.onUser.activateUser(MainActivity.getRoomOnline().child(log),name, SignoutEmptyAction)
    }
}
