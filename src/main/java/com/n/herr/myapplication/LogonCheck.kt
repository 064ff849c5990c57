/*
 * Decides the startup path: with no logged-in user it opens login; otherwise it records the user,
 * listens to the checking child and, if a character is already chosen, reloads the online users.
 * It then registers an alert for each character.
 */
package com.n.herr.myapplication

import com.n.herr.my_firebase.LogOn_Develope

class LogonCheck(val activity: MainActivity):()->Unit{

    override fun invoke() {
        // A null service also counts as logged out.
        if(activity.myservice?.userLogon == null){
            activity.startLogin()
            activity.prin("start")
        }
        else {
            activity.userLogOn = activity.myservice?.userLogon
            val ref = MainActivity.getRoomOnline().child(activity.userLogOn!!)
            activity.myservice?.let {service->
                activity.refChecking = ref.child("checking")
                activity.refChecking!!.addValueEventListener(activity.checking)

                if(service.modelUser.name!=null){
                    LogOn_Develope.getUserOnline(ref,
                        OnCreateLoginAction(this,ref)
                    )

                }
            }

            activity.prin("have")
            activity.arrImCharacter.forEach {
                activity.myservice?.setUserAlert(sService.FriendList(it.name,it.picMarker))
            }
        }

    }
}
