/*
 * Pops one back-stack entry when the observed value is 1; any other value, including null, does
 * nothing.
 */
package com.n.herr.myapplication

import androidx.lifecycle.Observer
import androidx.navigation.NavController

class PopBackObserver(private val navC: NavController):
    Observer<Int> {
    override fun onChanged(value: Int?) {
        if(value==1)navC.popBackStack()
    }
}
