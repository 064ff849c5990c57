/*
 * Dialog button handler that looks up a character by the entered name and registers it as the
 * service's alert user. It then refreshes the main fragment's wait list when that fragment is the
 * ready view.
 */
package com.n.herr.myapplication

import android.content.DialogInterface
import android.widget.EditText

class InputNameClickListener(private val et: EditText,
                              private val activity: MainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog is dismissed first, so it closes even when no character matches or the
        // service is missing.
        dialog?.dismiss()
        val f = activity.getCharecter(et.text.toString()) ?: return
        val arrFriendList = activity.myservice?.arrFriendList ?: return
        activity.myservice?.setUserAlert(sService.FriendList(f.name, f.picMarker))
        (activity.vm.listenerFmOnReadyView.value as? Fm_MainView)?.let {
            it.updateListWait(arrFriendList)
            activity.runToast("update wait ${f.name} ${arrFriendList.size}")
        }
    }

}
