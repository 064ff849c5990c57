/*
 * A login screen fragment. Its login button sends the typed name and password to
 * LogOn_Develope.signIn and shows any non-success reply under the form. Its sign-up button opens
 * Ac_signup for a result under request code 100, which onActivityResult receives and logs.
 */
package com.n.herr.myapplication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.n.herr.my_firebase.LogOn_Develope

class Fm_login : Fragment()
{
    companion object {
        /**
         * Anyone can read this value, but only this companion can change it. It starts at 101.
         */
        var finishSign:Int=101
            private set
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.logon, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        val logonButton=view.findViewById<Button>(R.id.logon)
        val signUpButton=view.findViewById<Button>(R.id.signUp)
        val inputName=view.findViewById<TextView>(R.id.inputName)
        val inputPassword=view.findViewById<TextView>(R.id.inputPassword)
        val showEx=view.findViewById<TextView>(R.id.showEx)


        logonButton.setOnClickListener {
            println("showwEx chlck ok")
            val textName=inputName.text.toString()
            val textPassword=inputPassword.text.toString()
            // The callback gets a plain string. Only the exact text "user:true code:true" leaves
            // showEx unchanged. Any other reply, such as an error message, is shown there
            // verbatim.
            LogOn_Develope.signIn(textName,textPassword){re->
                if(re!="user:true code:true")
                    showEx.text=re

            }
        }

        signUpButton.setOnClickListener {
            val intent=Intent(requireContext(), Ac_signup::class.java)
            // onActivityResult matches on this request code 100. It must stay in step with the
            // check there.
            startActivityForResult(intent,100)
        }
    }
    fun report(text:String)
    {
        // requireContext throws IllegalStateException if this is called while the fragment is not
        // attached.
        Toast.makeText(requireContext(), text,Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("showwEx ${resultCode} ${requestCode}")
        if (requestCode == 100)
        {
        }
    }
}
