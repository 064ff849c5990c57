/*
 * A fragment that lists characters in a RecyclerView and reports taps by row index. Once its view
 * exists, it places itself in the activity-scoped CommunicateVmodel's listenerFmOnReadyView.
 * Another party can then pass the list through setup and assign clickItem. The adapter reads the
 * fragment's arr field directly, so setup only swaps the reference and refreshes.
 */
package com.n.herr.myapplication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Fm_selectCharacter : Fragment(){
    /**
     * This stays null until setup is called. While it is null, getItemCount returns 0, so no rows
     * appear.
     */
    private var arr: ArrayList<oCharacter>? = null
    /**
     * This is scoped to the host activity, so other fragments in the same activity share it. Being
     * lazy, it is first resolved on use, after the fragment is attached.
     */
    val vm: CommunicateVmodel by lazy { ViewModelProvider(requireActivity())[CommunicateVmodel::class.java] }

    override  fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return inflater.inflate(R.layout.fm_selectcharacter, container, false)
    }
    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.rvCharacter)
        rv.layoutManager = LinearLayoutManager(this.requireContext())
        rv.adapter = MyAdapter()

        // This runs after the adapter is set. A listener reacting to it can therefore call setup
        // right away.
        vm.listenerFmOnReadyView.value=this

    }
    /**
     * setup keeps the given list itself, not a copy. requireView throws if it is called before the
     * view exists or after it is destroyed. Every row is rebound.
     */
    fun setup(a: ArrayList<oCharacter>){
        arr=a
        val rv = requireView().findViewById<RecyclerView>(R.id.rvCharacter)
        rv.adapter?.notifyDataSetChanged()
    }

    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.Vholder>() {

        inner class Vholder(v: View) : RecyclerView.ViewHolder(v) {
            val showIm: ImageView =v.findViewById(R.id.imShow)
            val showName: TextView =v.findViewById(R.id.tName)

            init {
                v.setOnClickListener {
                    // If clickItem has not been assigned, the tap is ignored. Otherwise it gets
                    // the row's current layout position.
                    clickItem?.invoke(layoutPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vholder {
            // Inflating with a null parent drops the layout params declared on the row's root
            // element.
            val v=LayoutInflater.from(parent.context).inflate(R.layout.row_character,null)
            return Vholder(v)
        }

        override fun getItemCount(): Int {
            return arr?.size?:0
        }

        override fun onBindViewHolder(holder: Vholder, position: Int) {
            if(arr==null) {
                holder.showIm.setImageResource(R.mipmap.ic_launcher)
                holder.showName.text="Error"
            }else {
                val character=arr!![position]
                // When idPic is null the image is cleared, so a reused row shows no other picture.
                holder.showIm.setImageResource(character.idPic ?: 0)
                holder.showName.text= character.name
            }
        }
    }

    /**
     * The receiver gets the tapped row's index into the list passed to setup.
     */
    var clickItem:((Int)->Unit)?=null
}
