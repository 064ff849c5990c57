/*
 * Wires each emitted Fragment's views to MainActivity and navC, and ignores fragment types it does
 * not list. Fm_MainView gets sign-out, navigation, popup-menu and map-centering handlers.
 * Fm_selectCharacter gets a click handler that checks the picked character online and then
 * switches the service's active character. Fm_viewAdd gets a save dialog that stores an alert and
 * pops back to R.id.a. Every path reads activity.myservice through safe calls, so its handlers do
 * less, or nothing, while the service is null.
 */
package com.n.herr.myapplication

import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.n.herr.lib_general.Ask
import com.n.herr.my_firebase.LogOn_Develope

/**
 * Holds the activity and navC for its whole life, and every listener set here captures both.
 */
class FragmentObserver(private val activity: MainActivity, private val navC: NavController):
    Observer<Fragment> {
        /**
         * A null fragment matches no branch. Each emission sets the listeners again and replaces
         * those set earlier on the same views.
         */
        override fun onChanged(fragment: Fragment?) {
            // A local name outranks the Fragment's own activity inside fragment.apply.
            val activity = this.activity
            when (fragment) {
                is Fm_MainView -> {
                    fragment.apply {
                        // The three steps run only after the user confirms. If myservice is null,
                        // destroyService is skipped but signout and finish still run.
                        signOut?.setOnClickListener {
                            Ask.Dialog_case.confirmExit(activity){
                                activity.signout()
                                activity.myservice?.destroyService()
                                activity.finish()
                            }
                        }
                        userImage?.setOnClickListener { navC.navigate(R.id.b) }
                        // Every menu item is consumed because the listener returns true, but only
                        // m1 navigates.
                        action?.setOnClickListener { v ->
                            PopupMenu(activity, v).apply {
                                inflate(R.menu.action_menu)
                                setOnMenuItemClickListener {
                                    when (it.itemId) {
                                        R.id.m1 -> {
                                            navC.navigate(R.id.addAlert)
                                        }
                                    }
                                    true
                                }
                                show()
                            }
                        }
                        goMyPos?.setOnClickListener {
                            // The tap does nothing when the service or its current location is
                            // null. newLatLng moves the camera without changing the zoom.
                            activity.myservice?.curLocation?.let {
                                val latLng = LatLng(it.latitude, it.longitude)
                                activity.gMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
                            }
                        }
                        // Returning true consumes the long press, so the click listener above does
                        // not also fire.
                        goMyPos?.setOnLongClickListener { v ->
                            PopupMenu(activity, v).apply {
                                inflate(R.menu.action_self)
                                setOnMenuItemClickListener {
                                    when (it.itemId) {
                                        R.id.waitName -> activity.inputName()
                                    }
                                    true
                                }
                                show()
                            }
                            true
                        }
                        // Fills the waiting list at once when the service already holds a friend
                        // list.
                        activity.myservice?.arrFriendList?.let { updateListWait(it) }
                    }
                }



                is Fm_selectCharacter -> {
                    // The fragment receives the list before clickItem is set, and p in clickItem
                    // indexes this same list.
                    fragment.setup(activity.arrImCharacter)

                    // clickItem is set only when the service has a logged-in user. Otherwise any
                    // earlier handler stays in place.
                    activity.myservice?.userLogon?.let {log->
                        val ref = MainActivity.getRoomOnline().child(log)
                            // oldUse is read at click time, before modelUser is replaced further
                            // down, so it still names the previous character.
                            fragment.clickItem = { p ->
                                val pick= activity.arrImCharacter[p]
                                val oldUse = activity.myservice?.modelUser?.name
                                val useAtClick = pick.name

                                val aUs =  ref.child(useAtClick)

                                // it: the picked character is already active online
                                LogOn_Develope.checkActivityTimeUserOnLine(
                                    aUs, sService.minTimeUpdate
                                ){
                                    if(it)activity.runToast("user exists")
                                    else {
                                        activity.runToast("start $useAtClick ")

                                        // The selection screen is popped right away, while the
                                        // Firebase callbacks below finish later.
                                        navC.popBackStack()

                                        // The GPS is started only when serv.gps is still null, so
                                        // a repeated pick does not start it twice.
                                        activity.grantApp {
                                            activity.myservice?.let{serv ->
                                                if(serv.gps==null){
                                                    serv.startGpsGoogle()
                                                }
                                            }
                                        }

                                        // This is the first pick in the session: it listens to the
                                        // other online users and registers an alert for every
                                        // character. For example, three entries in arrImCharacter
                                        // give three setUserAlert calls.
                                        if(oldUse==null){

                                            LogOn_Develope.getUserOnline(ref){
                                                    snap, showName, loca ->
                                                if(showName!=useAtClick){
                                                    activity.onUser.createListenerFirebase(ref,showName)
                                                    activity.onUser.refreshSelectMarker(showName,loca)
                                                }
                                            }

                                            activity.arrImCharacter.forEach {
                                                activity.myservice?.setUserAlert(sService.FriendList(it.name,it.picMarker))
                                            }
                                        }


                                        // When switching characters, the previous one is marked
                                        // offline, and its ref is removed only after that
                                        // completes.
                                        oldUse?.let{
                                            activity.onUser.setOffUser(ref.child(oldUse)){
                                                println("showwEx  set $oldUse offline complete")
                                                activity.onUser.removeOneRef(oldUse)
                                            }
                                        }
                                        // modelUser is replaced and the user activated only inside
                                        // the createUser callback.
                                        LogOn_Develope.createUser(aUs) {
                                            activity.myservice?.modelUser = DataCharacter(useAtClick)
                                            activity.onUser.activateUser(ref, useAtClick) {}
                                        }
                                    }
                                }

                            }

                    }
                }

                is Fm_viewAdd -> {

                    fragment.apply {
                        buttonSave?.setOnClickListener {
                            AlertDialog.Builder(activity).apply {
                                    val edtF = EditText(activity)
                                    setView(edtF)
                                    // The text is read when OK is pressed, so an empty field is
                                    // passed on as an empty string.
                                    setPositiveButton("ok") { d, i ->
                                        activity.addAlertToUser(activity.focus,edtF.text.toString())
                                        d?.dismiss()
                                        // With inclusive false, the stack is popped down to
                                        // R.id.a, which stays on top.
                                        navC.popBackStack(R.id.a,false)
                                    }
                            }.show()


                        }
                    }
                }



            }
        }
    }
