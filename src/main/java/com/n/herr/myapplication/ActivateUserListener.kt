/*
 * Runs the given callback once the Task completes, whether it succeeded, failed or was cancelled.
 */
package com.n.herr.myapplication

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ActivateUserListener(private val complete: () -> Unit) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        this.complete()
    }

}
