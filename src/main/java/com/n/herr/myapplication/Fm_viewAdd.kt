/*
 * A fragment that inflates the add_alert layout and exposes its save button as buttonSave. When
 * the view is ready, it places itself in the shared CommunicateVmodel's listenerFmOnReadyView, so
 * another party can reach that button.
 */
package com.n.herr.myapplication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

 class Fm_viewAdd : Fragment() {

    val vm: CommunicateVmodel by lazy { ViewModelProvider(requireActivity())[CommunicateVmodel::class.java] }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.add_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buttonSave=view.findViewById(R.id.save)

        vm.listenerFmOnReadyView.value=this
    }
    /**
     * This is null until onViewCreated runs, so readers must handle the null case.
     */
    var buttonSave:Button?=null

}
