/*
 * Signup screen that sends a name and a code to LogOn_Develope.createUser. On a true reply it
 * returns finishSign with the name, and Ac_login then passes that on as a login. Empty fields or a
 * false reply show a toast, and the screen stays open.
 */
package com.n.herr.myapplication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.n.herr.my_firebase.LogOn_Develope

class Ac_signup : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)

        findViewById<Button>(R.id.go_signin).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                val n = findViewById<EditText>(R.id.roomName).text?.toString()
                val c = findViewById<EditText>(R.id.roomCode).text?.toString()
                // This check catches only empty strings; null text goes on to the next check.
                if (n == "" || c == ""){report("ใส่ข้อมูลด้วย")}
                else{
                    // Empty strings were caught above, so this returns only when both texts are
                    // null.
                    if (n.isNullOrEmpty() && c.isNullOrEmpty()) return
                LogOn_Develope.createUser(n!!,c!!){
                    if(it){report("ผ่าน")
                        // This result code and the "user" extra are the pair
                        // Ac_login.onActivityResult waits for.
                        setResult(Ac_login.finishSign, Intent().putExtra("user",n))
                        finish()
                    }else{
                        report("ไม่ผ่าน เพราะ ซ้ำ")
                    }
                }
                }
            }

        })
    }

    fun report(s:String){
        Toast.makeText(this,s,Toast.LENGTH_LONG).show()
    }
}
