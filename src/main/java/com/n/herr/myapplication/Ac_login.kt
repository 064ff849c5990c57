/*
 * Login screen that reads a name and a code and passes them to LogOn_Develope.signIn. If the reply
 * is the exact string "user:true code:true", it returns login_success with the name to its caller;
 * any other reply is shown as text. The create-room link starts Ac_signup with request code 100. A
 * finishSign result from that screen is passed on as login_success, and back press reports
 * exitApp.
 */
package com.n.herr.myapplication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.n.herr.my_firebase.LogOn_Develope

class Ac_login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logon)

        val go = findViewById<Button>(R.id.go_signin)
        go.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                val n = findViewById<EditText>(R.id.roomName).text.toString()
                val c = findViewById<EditText>(R.id.roomCode).text.toString()
                System.out.println("showwEx chlck ok $n $c")
                LogOn_Develope.signIn(n,c){
                  // Only this exact reply counts as success; every other reply, error text
                  // included, is shown in the solve view.
                  if(it == "user:true code:true"){
                      setResult(MainActivity.login_success, Intent().putExtra("user",n))
                      finish()
                  }else{
                      findViewById<TextView>(R.id.solve).setText(it)
                  }

                }
            }

        })

        findViewById<TextView>(R.id.createRoom).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // onActivityResult accepts the signup result only under request code 100.
                startActivityForResult(Intent(this@Ac_login,Ac_signup::class.java),100)
            }
        })
    }

    override fun onBackPressed() {

        // Reporting exitApp lets the caller tell backing out apart from a login.
        setResult(MainActivity.exitApp)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        System.out.println("showwEx $resultCode $requestCode")
        if (requestCode != 100) return
        // A cancelled signup or one with no data returns early and leaves this screen open.
        if (resultCode != finishSign || data == null)return
        setResult(MainActivity.login_success,data)
        finish()


    }

    fun report(s:String){
        Toast.makeText(this,s,Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Ac_signup sets this result code when it creates an account.
         */
        val finishSign = 101
    }
}
