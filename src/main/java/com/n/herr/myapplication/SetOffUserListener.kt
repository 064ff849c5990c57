/*
 * Invokes the stored callback when the Task completes, regardless of success or failure.
 */
package com.n.herr.myapplication

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SetOffUserListener(private val complete: () -> Unit) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        this.complete()
    }

}
