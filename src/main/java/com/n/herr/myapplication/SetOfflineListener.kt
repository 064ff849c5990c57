/*
 * Once the Task completes, whatever its outcome, prints a line naming the user, then runs the
 * callback.
 */
package com.n.herr.myapplication

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SetOfflineListener(private val use: String, private val complete: () -> Unit) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        println("showwEx set $use" + " to offline")
        this.complete()
    }

}
