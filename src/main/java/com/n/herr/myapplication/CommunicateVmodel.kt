/*
 * Activity-scoped ViewModel whose LiveData fields let the activity and its fragments pass fragment
 * instances and integer signals to each other.
 */
package com.n.herr.myapplication

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CommunicateVmodel : ViewModel(){
    val listenerFmOnReadyView = MutableLiveData<Fragment>()
    val listenerFmOnStartCreate = MutableLiveData<Fragment>()
    val controlVmodel = MutableLiveData<Int>()
    val listenerImageOnline = MutableLiveData<Int>()


}
