/*
 * Shows characters of an online room as map markers and binds to sService for the logged-in user,
 * with login handled by Ac_login under request code 99. onCreate binds the service and loads the
 * map and navigation. A successful login result rebinds, passes the user to the service and
 * listens to that user's "checking" node. OnUserOnline keeps one DataMarker per followed
 * character, so destroyRef and removeOneRef can detach each Firebase listener from its ref and
 * remove its marker. Code that calls getRoomOnline().child(userLogOn!!) needs userLogOn to be set
 * by a login first.
 */
package com.n.herr.myapplication

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.n.herr.lib_general.Multiple_permission
import com.n.herr.location_lib.Utils_map
import com.n.herr.my_firebase.LogOn_Develope

class MainActivity : AppCompatActivity() {

    /**
     * Set in onServiceConnected from MyBind.ins() and null until the first connection arrives;
     * onPause unbinds only when it is non-null.
     */
    var myservice: sService? = null
    /**
     * Replaced on every doBindService call; onResume rebinds and onPause unbinds whichever
     * connection was stored last.
     */
    private var serConn:ServiceConnection? = null
    var gMap: GoogleMap? = null
    /**
     * Set by grantApp's callback, which calls grantedGps only once this flag and finelocation are
     * both true.
     */
    var coarselocation=false
    var finelocation=false
    val vm: CommunicateVmodel by lazy {
        ViewModelProvider(this).get(CommunicateVmodel::class.java)
    }
    var refChecking: DatabaseReference? = null

    /**
     * Null until a login_success result carries a "user" extra.
     */
    var userLogOn:String?=null
    internal lateinit var arrImCharacter:ArrayList<oCharacter>
    internal lateinit var onUser: OnUserOnline
    var focus:FocusCharecter? = null

    /**
     * Created once so that onActivityResult and unListenerLocationFirebase add and remove the same
     * listener instance.
     */
    val checking: ValueEventListener = CheckingListener(this)


    /**
     * Keeps the two listener registrations with the refs they were added to, so they can be
     * detached later. picMarker and picSleep hold the marker and sleep drawable ids of the character.
     */
    data class DataMarker(var name:String?=null,
                          var mark:Marker?=null,
                          var refloop:DatabaseReference?=null,
                          var saveLoop: ValueEventListener?=null,
                          var refOnline:DatabaseReference?=null,
                          var saveOnline:ValueEventListener?=null,
                          var picMarker:Int?=null,
                          var picSleep:Int?=null)

    // init a character
    init {
        // Character names here are what createMarker and getCharecter match against. A name that
        // is not in this list makes createMarker throw and getCharecter answer null.
        arrImCharacter=ArrayList()
        arrImCharacter.add(oCharacter().apply {
            name = "yoyo"
            idPic = R.drawable.c1
            picMarker = R.drawable.mc1
            picSleep = R.drawable.mc1z
        })
        arrImCharacter.add(oCharacter().apply {
            name = "OrCrids"
            idPic = R.drawable.c2
            picMarker = R.drawable.mc2
            picSleep = R.drawable.mc2z
        })
        arrImCharacter.add(oCharacter().apply {
            name = "doRoMon"
            idPic = R.drawable.c3
            picMarker = R.drawable.mc3
            picSleep = R.drawable.mc3z
        })
        arrImCharacter.add(oCharacter().apply {
            name = "OUJO"
            idPic = R.drawable.c4
            picMarker = R.drawable.mc4
            picSleep = R.drawable.mc4z
        })
        // Built in init so refArray exists before any Firebase callback can reach it.
        onUser= OnUserOnline()
    }

    companion object{
        /**
         * These codes are compared with the resultCode that Ac_login returns to onActivityResult.
         */
        val login_fail=50
        val login_success=51
        val exitApp=52
        /**
         * Each call asks LogOn_Develope for the "doWork" room; callers then go down to the
         * logged-in user's child.
         */
        fun getRoomOnline(): DatabaseReference {
            return LogOn_Develope.makeRoomOnline("doWork")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

            // On a new activity the field is still null, so the service is bound with LogonCheck
            // and the view is loaded here.
            if (userLogOn == null) {
                // Prepare  service
                doBindService(LogonCheck(this))
                // Prepare  application
                loadView()
            }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 99 is the request code that startLogin uses.
        if (requestCode==99){
            if (resultCode== login_success){
                data?.also {
                    userLogOn = it.getStringExtra("user")
                    // The block runs in onServiceConnected, so myservice is already set when
                    // userLogon and startSaveData are applied.
                    doBindService {
                        myservice?.userLogon = userLogOn
                        myservice?.startSaveData(R.drawable.common_google_signin_btn_icon_dark)
                        // Points at the online room, then the user, then "checking". A rebind
                        // reruns this block, so the previous registration is removed first;
                        // onDestroy removes the last one.
                        refChecking?.removeEventListener(checking)
                        refChecking = getRoomOnline().child(userLogOn!!).child("checking")
                        refChecking!!.addValueEventListener(checking)
                    }
                }
            }else if (resultCode== exitApp){
                finish()
            }
        }
    }

    inner class OnUserOnline{

        var refArray=ArrayList<DataMarker>()
        val activity get() = this@MainActivity

        /**
         * Only entries whose name matches get a marker. createMarker returns without change when
         * mark already exists, so repeat calls neither add a marker nor move it.
         */
        fun refreshSelectMarker(name:String,location:String?){
            refArray.forEach({
                if (it.name==name) {
                    createMarker(name,it,location)
                }
            })
            prin("${refArray.size}")
        }

        /**
         * Each call adds a new DataMarker without checking for duplicates. Two calls for the same
         * ch leave two entries, and getRef returns the first of them. The listeners watch
         * refUser/ch/location and refUser/ch/online.
         */
        fun createListenerFirebase(refUser: DatabaseReference, ch:String){

            println("showwEx create listener $ch")
            val st= DataMarker(ch)
            val loopListener=MarkerPositionListener(st)

            val onlineListener= ListenOnlineListener(this,ch,st,refUser)

            val refLoop=refUser.child(ch).child("location")
            // addValueEventListener returns the listener it was given; it is kept with its ref so
            // destroyRef can remove it.
            val saveLoop=refLoop.addValueEventListener(loopListener)
            val refOnline=refUser.child(ch).child("online")
            val saveOnline=refOnline.addValueEventListener(onlineListener)
            // All four fields are set before the entry goes into refArray, which the !! in
            // destroyRef and removeOneRef depend on.
            st.saveLoop=saveLoop
            st.saveOnline=saveOnline
            st.refOnline=refOnline
            st.refloop=refLoop

            refArray.add(st)
        }

        /**
         * Overwrites the room's "checking" node with this user and the current time in
         * milliseconds; complete is handed to ActivateUserListener.
         */
        fun activateUser(refRoom: DatabaseReference, name:String,complete:()->Unit){
            refRoom.child("checking").setValue(HashMap<String,Any>().apply {
                put("user",name)
                put("time",System.currentTimeMillis())
            }).addOnCompleteListener(ActivateUserListener(complete))
        }

        fun setOffUser(refUser: DatabaseReference,complete:()->Unit){
            refUser.child("online").setValue(false).addOnCompleteListener(
                SetOffUserListener(complete))
        }

        /**
         * Returns the first entry with this name, or null when none has it.
         */
        fun getRef(name:String):DataMarker?{
           val b= refArray.filter { it.name==name }
            if (!b.isNotEmpty()){
                return null
            }
           return b[0]
        }

        fun destroyRef(){
            refArray.forEach {
                it.mark?.remove()
                it.refloop?.removeEventListener(it.saveLoop!!)
                it.refOnline?.removeEventListener(it.saveOnline!!)
            }
            refArray.clear()
        }

        /**
         * When no entry matches, ref is null and remove(null) leaves the list as it was.
         */
        fun removeOneRef(ch:String){
            val ref=getRef(ch)
            ref?.let {
                it.refloop?.removeEventListener(it.saveLoop!!)
                it.refOnline?.removeEventListener(it.saveOnline!!)
                it.mark?.remove()
                prin("remove mark $ch")
            }
            onUser.refArray.remove(ref)
        }

        /**
         * setValue replaces the whole user node, so any other children under it are dropped.
         */
        fun setUserOnline(refuser:DatabaseReference,complete:()->Unit){
            val model= HashMap<String,Any>()
            model["online"]=true
            model["time"]=System.currentTimeMillis()
            refuser.setValue(model).addOnCompleteListener(SetUserOnlineListener(complete))
        }

        fun setOffline(refroom:DatabaseReference,use:String,complete:()->Unit){
            // The second argument is the Firebase priority stored with the value.
            refroom.child(use).child("online").setValue(false,1)
                .addOnCompleteListener(SetOfflineListener(use, complete))
        }

        /**
         * With an old name, that user is set offline first and ChangeUserAction continues the
         * change. With no old name, newName is marked online directly. modelUser changes at once,
         * before either write finishes.
         */
        fun changeUser(refRoom: DatabaseReference,old:String?,newName:String,complete:(Boolean?)->Unit){

            if (old!=null){
                setOffline(refRoom,old,ChangeUserAction(this,refRoom,newName,complete))
            }else{
                val refUser=refRoom.child(newName)
                setUserOnline(refUser,ChangeUserFailedAction(complete))
            }

            myservice?.modelUser = DataCharacter(newName)

        }
    }

    fun loadView(){
        // The map is requested first, and the navigation observers are set up straight after
        // without waiting for it.
        haveMap(LoadViewCallback(this))
        setupView()
    }



    /**
     * Does nothing until haveMap has stored a map. Every user that getUserOnline reports goes to
     * refreshSelectMarker with its location string.
     */
    fun readyShowPlayAll(){
        if (gMap!=null) {
            LogOn_Develope.getUserOnline(getRoomOnline().child(userLogOn!!)) { _, name, lo ->
                onUser.refreshSelectMarker(name, lo)
            }
        }
    }

    /**
     * With Play services, result gets (map, true) later from getMapAsync. Without them, it gets
     * (gMap, false) at once, which is null if no map was stored before.
     */
    fun haveMap(result:(GoogleMap?,Boolean)->Unit){
        if (Utils_map.isGooglePlayServicesAvailable(this)) {
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.mapg) as SupportMapFragment

            mapFragment.getMapAsync { gmap ->
                Utils_map.modifyFastMap(gmap,this )
                gMap = gmap
                result(gMap,true)
            }

        } else {
            result(gMap,false)
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle and drive the controller of the
     * fragOnMap host.
     */
    private fun setupView(){
        val fragOnMap=supportFragmentManager.findFragmentById(R.id.fragOnMap) as NavHostFragment
        val navController=fragOnMap.findNavController()

        vm.listenerFmOnReadyView.observe(this, FragmentObserver(this,navController))
        vm.controlVmodel.observe(this, PopBackObserver(navController))

    }

    /**
     * The first character with this name gives the icon from picMarker and the snippet. Utils_map
     * turns the location string into the position. gMap must already be set.
     */
    private fun createMarker(name: String,dm:DataMarker,location: String?){
        val filt= arrImCharacter.filter {
             it.name == name
        }
        if (dm.mark==null){
            prin("create marker $name")
            val character=filt[0]
            val lng=Utils_map.stringToLatLng(location)
            dm.mark=gMap!!.addMarker(MarkerOptions().visible(true)
                .icon(BitmapDescriptorFactory.fromResource(character.picMarker!!))
                .position(lng).snippet(character.name))

            // Copied so the entry keeps both drawable ids without looking the character up again.
            dm.picMarker=character.picMarker
            dm.picSleep=character.picSleep
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every marker and Firebase listener, including the "checking" registration.
        unListenerLocationFirebase()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds only after doBindService has created a connection at least once.
        serConn?.let {
            bindService(
                Intent(this, sService::class.java), it, Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun onPause() {
        super.onPause()
        if (myservice!=null) {
            unbindService(serConn!!)
        }
    }


    private fun unListenerLocationFirebase(){
        onUser.destroyRef()
        refChecking?.removeEventListener(checking)
    }

    inner class ReceiverUpdate:BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when(it.action){
                    "listFrient"->{

                    }
                }
            }

        }
    }

    /**
     * Null when no character has this name.
     */
    fun getCharecter(name:String):oCharacter?{
        return arrImCharacter.firstOrNull { it.name==name }
    }

    internal fun startLogin(){
        // The result comes back to onActivityResult under request code 99.
        startActivityForResult(Intent(this,Ac_login::class.java),99)
    }

    internal fun inputName(){
        var textInput:EditText
        AlertDialog.Builder(this).apply {
            setTitle("ใส่ชื่อผู้ใช้ พร้อมแจ้งออนไลน์")
            textInput= EditText(this@MainActivity)
            setView(textInput)
            // The listener gets the EditText itself, so it reads whatever text is in the field
            // when "ok" is pressed.
            setPositiveButton("ok", InputNameClickListener(textInput, this@MainActivity))
            show()
        }
    }

    /**
     * Returns early when there is no focus, user or map. The focused character's node in the
     * user's room is read once, then AddAlertListener handles the result.
     */
    internal fun addAlertToUser(focus:FocusCharecter?,note:String){
        focus?: return
        userLogOn?.let {
            gMap?.apply {
                val room= getRoomOnline().child(it)
                val refUser=room.child(focus.name)
                refUser.addListenerForSingleValueEvent(AddAlertListener(refUser,this,it,this@MainActivity,focus,note))
            }
        }
    }

    /**
     * Writes alert/point{n} from the camera centre, e.g. n=2 at 13.7,100.5 stores "13.7,100.5"
     * under alert/point2 with rFar 1000. byUser comes from toString on a nullable chain, so it is
     * the text "null" when the service or model name is missing.
     */
    internal fun addPosistionAlert(roomName:DatabaseReference,n:Int,g:GoogleMap,note: String){
        val p=g.cameraPosition.target
        val byUser=myservice?.modelUser?.name.toString()
        roomName.child("alert").child("point$n").apply {
            setValue(HashMap<String, Any>().apply {
                put("position", "${p.latitude},${p.longitude}")
                put("byUser", byUser)
                put("rFar", 1000f)
                put("note",note)
            }).addOnCompleteListener {
                onUser.activateUser(getRoomOnline().child(userLogOn!!),byUser,
                    EmptyAlertAction
                )
            }
        }
    }

    /**
     * Each call replaces serConn; binded runs every time the service connects on this connection.
     */
    private fun doBindService(binded:()->Unit) {
        serConn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val s = service as sService.MyBind
                myservice = s.ins()
                binded()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        bindService(Intent(this,sService::class.java), serConn!!, Context.BIND_AUTO_CREATE)
    }

    internal fun grantApp(grantedGps:()->Unit){
        // grant app permission
            val b = Multiple_permission.ins(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)

            b.i = object : Multiple_permission.iActionRun {
                override fun actionRun(grant: Multiple_permission.Grant) {
                    if (grant.permi == android.Manifest.permission.ACCESS_FINE_LOCATION ||
                        grant.permi == android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ) {

                        if (grant.permi == android.Manifest.permission.ACCESS_FINE_LOCATION){
                            finelocation=true
                        }else if(grant.permi==android.Manifest.permission.ACCESS_COARSE_LOCATION){
                            coarselocation=true
                        }

                        if (finelocation && coarselocation){
                            grantedGps()
                        }
                    }
                }

                override fun viewPermitAgain(): View {
                    return findViewById(R.id.grantIm)
                }

                override fun actionNoPermiss(grant: Multiple_permission.Grant) {
                }

            }
            supportFragmentManager.beginTransaction().add(b,"").commit()
    }

    internal fun signout() {
        // The offline write is only started when the service has both a logged-in user and a
        // character name.
        myservice?.apply {
            userLogon?.let {useLogS->
                modelUser.name?.let {useLogOff->
                        onUser.setOffline(getRoomOnline().child(useLogS),useLogOff,SignoutActivate(useLogOff,useLogS,
                            this@apply,this@MainActivity))
                    }}
        }

        // Cleared straight away, before the offline write started above has finished.
        myservice?.userLogon = null
        runToast("log out")
    }

    fun runToast(s: String) {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show()
    }

    fun prin(s: String) {
        println("showwEx $s")
    }

    /**
     * name is used as the child key under the user's room in addAlertToUser.
     */
    data class FocusCharecter(var name:String)
}
