/*
 * Provides two stateless helpers: a confirmation dialog that runs the caller's action only from
 * its positive button, and an indefinite snackbar that opens this app's system settings page. Each
 * call builds and shows a new dialog or snackbar.
 */
package com.n.herr.lib_general

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar

class Ask {

    object Dialog_case{
        fun confirmExit(context: Context,  action: () -> Unit) {
            val alerdia = AlertDialog.Builder(context).apply {

                // The negative button only closes the dialog, so the action never runs from here.
                setNegativeButton("ยกเลิก"  ) { dialog: DialogInterface?, id: Int ->
                    dialog?.dismiss()
                }
                setPositiveButton("ออกจากโปรแกรม") { dialog: DialogInterface?, id: Int ->
                    dialog?.dismiss()
                    // The action runs after the dialog has been dismissed.
                    action()
                }
            }
            alerdia.show()
        }



    }


    object  SnackBar_Case{
        // Tapping the snackbar opens the app's settings page
        fun go_permission(context: Context, positionBelow: View, str: String) {
            // LENGTH_INDEFINITE keeps the snackbar on screen until it is tapped or its action is
            // pressed.
            var snackbar = Snackbar.make(positionBelow, str, Snackbar.LENGTH_INDEFINITE)
            // A tap anywhere on the snackbar body opens the settings page for the package name
            // taken from the given context.
            snackbar.view.setOnClickListener {
                val intent =Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
                snackbar.dismiss()
            }
            // The action button only dismisses, without opening settings.
            snackbar.setAction("no") {
                snackbar.dismiss()
            }
            snackbar.show()
        }


    }




}
