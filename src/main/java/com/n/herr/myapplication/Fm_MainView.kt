/*
 * Fragment for the overlay on the main map screen. It finds its views in onViewCreated and then
 * posts itself to the shared CommunicateVmodel, so the host calls into it only once those views
 * exist. showOption shows or hides an option panel and points its goTo button at a marker on a
 * given GoogleMap. updateListWait stores a list of sService.FriendList and attaches a new
 * AdapterWait that reads it. MyAdapter is a separate adapter for oCharacter rows, fed through
 * updateUserOnline.
 */
package com.n.herr.myapplication

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class Fm_MainView : Fragment() {

    /**
     * AdapterWait reads this with !!, so it must be set before that adapter is attached;
     * updateListWait does both in that order.
     */
    var arrWait:ArrayList<sService.FriendList>?=null

    /**
     * Scoped to the activity, so the host and the other fragments share this same instance.
     */
    val vm by lazy { ViewModelProvider(requireActivity())[CommunicateVmodel::class.java] }
    private var lsitWait:RecyclerView?=null
    private var rvView:RecyclerView?=null
    private var frameList:View?=null
    var viewOption:View?=null
    var goMyPos:Button?=null
    var userImage:ImageView?=null
    var action:Button?=null
    var signOut:TextView?=null

    private var adtWait: AdapterWait?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_mainview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        signOut = view.findViewById(R.id.signout)
        userImage = view.findViewById(R.id.imUser)
        viewOption = view.findViewById(R.id.layerOption)
        goMyPos = view.findViewById(R.id.goMy)

        lsitWait = view.findViewById(R.id.listwait)

        action = view.findViewById(R.id.actionTo)

        // Posting here signals that the view fields above are set, which showOption and
        // updateListWait rely on.
        vm.listenerFmOnReadyView.value = this
    }


    /**
     * When b is true the panel is shown and goTo zooms g onto m at the map's maximum zoom. m is
     * read only on click, so it must be non-null by then.
     */
    fun showOption(b: Boolean,m:Marker?,g:GoogleMap) {

        if (b){
            viewOption?.visibility = View.VISIBLE

            // The listener is replaced on each show, so goTo always uses the marker and map from
            // the latest call.
            view!!.findViewById<Button>(R.id.goTo)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {

                    g.animateCamera(CameraUpdateFactory.newLatLngZoom(m!!.position,g.maxZoomLevel))
                }

            })

        }else{
            // The old goTo listener stays attached, but a GONE view receives no clicks.
            viewOption?.visibility = View.GONE
        }

    }
    fun updateListWait(arr: ArrayList<sService.FriendList>) {
        arrWait = arr
        // Each call builds a new adapter instead of notifying the old one, so the whole list binds
        // again.
        adtWait = AdapterWait()
        lsitWait?.adapter = adtWait
    }

    inner class AdapterWait: RecyclerView.Adapter<AdapterWait.VHolder>(){
        override fun onBindViewHolder(holder: VHolder, position: Int) {
            val dd = arrWait!![position]
            // Only a non-null image id is applied to the row.
            dd.image?.let{holder.image.setImageResource(it)}
            holder.status.text = dd.name
        }

        override fun getItemCount(): Int {
            return arrWait!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_wait,null,false)
            return VHolder(v)
        }

        inner class VHolder(v:View):RecyclerView.ViewHolder(v){
            val image = v.findViewById<ImageView>(R.id.imagewait)
            val status = v.findViewById<TextView>(R.id.status)
        }
    }

    inner class MyAdapter:RecyclerView.Adapter<MyAdapter.Vholder>(){

        /**
         * Stays null until updateUserOnline runs; getItemCount reports 0 and binding is skipped
         * until then.
         */
        var arr:ArrayList<oCharacter>?=null

        fun updateUserOnline(a:ArrayList<oCharacter>){
            arr = a
            // A full refresh: every visible row binds again against the new list.
            notifyDataSetChanged()
            System.out.println("showwEx size online ${arr!!.size}")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vholder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_name,null)

        return Vholder(v)
        }

        override fun getItemCount(): Int {
            if (arr == null)return 0
            return arr!!.size
        }

        override fun onBindViewHolder(holder: Vholder, position: Int) {
            if(arr == null)return
            val data = arr!!
            holder.name.setText(data[position].name)
            // idPic is forced non-null, so each oCharacter shown must carry a drawable id.
            holder.imag.setImageResource(data[position].idPic!!)

        }

       inner class Vholder(v:View):RecyclerView.ViewHolder(v){
            val name = v.findViewById<TextView>(R.id.tName)
            val imag = v.findViewById<ImageView>(R.id.imSmall)
           init {
               v.setOnClickListener(object :View.OnClickListener{
                   override fun onClick(v: View?) {
                       var rect = Rect()
                       // Fills rect with the row's visible area in screen coordinates; only its
                       // top is logged.
                       v!!.getGlobalVisibleRect(rect)
                       System.out.println("showwEx ${rect.top}")
                   }

               })
           }
        }
    }

}
