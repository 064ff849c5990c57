/*
 * Calls the supplied callback as soon as the Task completes, without checking whether it
 * succeeded.
 */
package com.n.herr.myapplication

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SetUserOnlineListener(private val complete: () -> Unit) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        this.complete()
    }

}
