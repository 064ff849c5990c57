/*
 * Shows a sign-in form and passes the entered name and code to LogOn_Develope.signIn. On the exact
 * status "user:true code:true" it returns login_success to its caller, with the user id in the
 * "user" extra. Any other status goes into the solve TextView. The createRoom link opens Ac_signup
 * for a result, and a finished signup is passed back to the caller as a login.
 */
package com.n.herr.my_firebase

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class Ac_login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logon)
        findViewById<Button>(R.id.go_signin).setOnClickListener {
            val userId = findViewById<EditText>(R.id.roomName).text.toString()
            val code = findViewById<EditText>(R.id.roomCode).text.toString()
            LogOn_Develope.signIn(userId, code) {
                // any other status text is shown to the user as the failure reason
                if (it== "user:true code:true")
                {
                    // The caller reads the "user" extra, and Ac_signup sets the same key, so both
                    // success paths look alike to the caller.
                    setResult(login_success,Intent().putExtra("user",userId))
                    finish()
                }
                else
                {
                    findViewById<TextView>(R.id.solve).text=it
                }
            }
        }
        findViewById<TextView>(R.id.createRoom).setOnClickListener {
            startActivityForResult(Intent(this,Ac_signup::class.java), signup)
        }
    }
    override fun onBackPressed() {
        // The caller gets exitApp instead of the default RESULT_CANCELED, so it can tell leaving
        // apart from a failed login.
        setResult(exitApp)
        finish()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        println("showwEx $resultCode $requestCode")
        // Only a completed signup that carries an intent is passed on; backing out of Ac_signup
        // leaves this screen open.
        if (requestCode == signup && resultCode == finishSign && data != null) {
            setResult(login_success,data)
            finish()
        }
    }
    fun report(s:String){
        Toast.makeText(this, s, Toast.LENGTH_LONG).show()
    }
    /**
     * These request and result codes are shared with Ac_signup and the launching caller.
     */
    companion object {
        var login_success=51
        var exitApp=52
        var signup=100
        val finishSign = 101
    }
}
