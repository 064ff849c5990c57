/*
 * A headless fragment that requests a list of permissions one at a time. `ins` stores the names in
 * arguments, and onCreate copies them into `pers` and starts callMultiplePermission, which always
 * works on `pers[0]`. Each outcome is reported to `i` through actionRun or actionNoPermiss, then
 * runNext drops the head and recurses, so the queue drains in order. Runtime permissions go
 * through requestPermissions and onRequestPermissionsResult, while the overlay entry goes through
 * the settings screen and onActivityResult. `i` must be set before onCreate runs to receive the
 * first results.
 */
package com.n.herr.lib_general

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

class Multiple_permission: Fragment() {

    /**
     * This is the pending queue, and its head is the permission being handled.
     */
    var pers =ArrayList<String>()
    /**
     * When this is null, results are still processed but nobody is notified.
     */
    var i: iActionRun? = null

    companion object{

        /**
         * The request code for the overlay settings screen, matched in onActivityResult.
         */
        var ac_requestcodeOverlay=1
            private set

        fun ins(vararg str:String ):Multiple_permission{
            val obb= Multiple_permission()
            // The names are kept in the fragment arguments under "pers".
            Bundle().apply { putStringArray("pers", str) }.apply { obb.arguments = this }
            return  obb
        }
    }
    data class Grant(
            var permi:String,
            var granted:Boolean
    )
    interface iActionRun{
        fun actionRun(grant: Grant)
        fun actionNoPermiss(grant: Grant)
        fun viewPermitAgain():View

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first `let` returns Unit, which is non-null, so the second runs whenever the
        // arguments hold an array.
        arguments?.getStringArray("pers")?.let{ for (i in it) pers.add(i) }?.let { callMultiplePermission(requireContext())
        }
    }
    // Handles the first pending permission; the overlay permission goes through the settings screen
    fun callMultiplePermission(con: Context){
        // An empty queue ends the recursion.
        if(pers.size<=0) return
        var per=pers[0]
        when(per){
            android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION->{
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(requireContext())){
                    startActivityForResult(Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${requireActivity().packageName}" )),ac_requestcodeOverlay)
                }else{
                    // Already held, or granted at install below API 23.
                    i?.actionRun(Grant(per,true))
                    runNext()
                }
            }else ->{
            var checkper=ActivityCompat.checkSelfPermission(con, per)
            if(checkper== PackageManager.PERMISSION_GRANTED){
                i?.actionRun(Grant(per,true))
                runNext()
            }else{
                // When a rationale is due, no request is made: the queue moves on and the
                // listener's view is shown.
                if(cannotCheck()) {
                    runNext()
                    i?.viewPermitAgain()?.let { showImGrant(it) }
                }else {
                    // Request code 0, and the answer arrives in onRequestPermissionsResult.
                    requestPermissions(arrayOf(per),0)
                }
            }
        }
        }
    }
    private fun showImGrant(grantIm:View){
        grantIm.visibility=View.VISIBLE
        grantIm.setOnClickListener{
            it.visibility= View.GONE
            // The view hides itself and anchors the settings snackbar to itself.
            Ask.SnackBar_Case.go_permission(requireContext(),it,"go to allow permission")
        }
    }

    private fun cannotCheck():Boolean{
        // This reads `pers[0]`, so it is only valid while the queue is non-empty.
        return shouldShowRequestPermissionRationale(pers[0])
    }

    private fun runNext(){
        // The head is removed before recursing, so `pers[0]` becomes the next permission.
        pers.removeAt(0)
        callMultiplePermission(requireContext())
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only index 0 is read, and callMultiplePermission sends one permission per request, so
        // the loop body runs once.
        for(i in permissions){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    this.i?.actionRun(Grant(permissions[0],true))
                    runNext()


                }else{
                    this.i?.actionNoPermiss(Grant(permissions[0],false))
                    this.i?.viewPermitAgain()?.let { showImGrant(it) }
                    runNext()
                }

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if(requestCode== ac_requestcodeOverlay) {
            // The grant is read from canDrawOverlays, not from resultCode; either answer moves on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.provider.Settings.canDrawOverlays(activity)) {
                i?.actionRun(Grant(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true))
            } else i?.actionNoPermiss(
                Grant(
                    android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    false
                )
            )
            // The queue continues whether or not the overlay permission was granted.
            runNext()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
