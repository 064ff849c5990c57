/*
 * Collects a new name and code and asks LogOn_Develope.createUser to register them. On success it
 * returns finishSign, with the user id under "user", to Ac_login, which passes it on as a login. A
 * false callback shows a toast and keeps the form open for another try. Empty fields show a toast
 * without calling createUser.
 */
package com.n.herr.my_firebase

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class Ac_signup : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)
        findViewById<Button>(R.id.go_signin).setOnClickListener {
            val userId:String? = findViewById<EditText>(R.id.roomName).text?.toString()
            val code:String? = findViewById<EditText>(R.id.roomCode).text?.toString()
            if(userId!="" && code!="")
            {
                if(userId.isNullOrEmpty() && code.isNullOrEmpty())return@setOnClickListener
                LogOn_Develope.createUser(userId!!,code!!) {
                    if (it){
                        report("ผ่าน")
                        // Ac_login.onActivityResult checks for this exact code, so both sides must
                        // agree on finishSign.
                        setResult(Ac_login.finishSign,Intent().putExtra("user",userId))
                        finish()
                    }
                    else{
                        report("ไม่ผ่าน เพราะ ซ้ำ")
                    }
                }

            }
            else {
                report("ใส่ข้อมูลด้วย")
            }
       }
    }
    fun report(s:String){
        Toast.makeText(this, s, Toast.LENGTH_LONG).show()
    }
}
