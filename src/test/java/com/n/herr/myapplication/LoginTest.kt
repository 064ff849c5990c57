/*
 * Robolectric tests of room login and sign-up against the Firebase realtime database. They cover
 * the app's Ac_login and Ac_signup screens, the library screens of the same names, the Fm_login
 * fragment, and LogOn_Develope's callback calls. Screens are driven by typing into roomName and
 * roomCode and clicking go_signin. One screen's result is passed to another by hand with
 * receiveResult, because activities built separately with Robolectric do not exchange results.
 * Callback answers are gathered with answers(), and stored values are read back with Host.read.
 */
package com.n.herr.myapplication

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.n.herr.my_firebase.LogOn_Develope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.n.herr.my_firebase.Ac_login as LibLogin
import com.n.herr.my_firebase.Ac_signup as LibSignup

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh room name and
     * never sees accounts created by another test.
     */
    private val room = Host.room()
    /**
     * The node under which accounts are stored. The tests read it directly to check what sign-up
     * wrote.
     */
    private val userAll = Firebase.database.reference.child("userAll")

    /**
     * The app's and the library's login and sign-up screens all use the same view ids, so this one
     * helper drives all four. The idle() lets database callbacks answer before the test asserts.
     */
    private fun fill(activity: AppCompatActivity, name: String, code: String) {
        activity.findViewById<EditText>(R.id.roomName).setText(name)
        activity.findViewById<EditText>(R.id.roomCode).setText(code)
        activity.findViewById<Button>(R.id.go_signin).performClick()
        Host.idle()
    }

    /** Opens the sign-up screen from a login screen's createRoom: the request's intent and the screen. */
    private fun <T : AppCompatActivity> signUpFrom(login: AppCompatActivity, screen: Class<T>): Pair<Intent, T> {
        login.findViewById<TextView>(R.id.createRoom).performClick()
        // The same intent must later go to receiveResult, which uses it to find the request this
        // result answers.
        val started = shadowOf(login).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(screen, started).setup().get()
    }

    /**
     * Records every value the callback receives, then drains the looper. Tests call single() on
     * the list to prove that exactly one answer arrived.
     */
    private fun answers(check: ((String) -> Unit) -> Unit): List<String> =
        ArrayList<String>().also { out -> check { out.add(it) }; Host.idle() }

    @Test
    fun loginReturnsRoomForRightCodeAndShowsWhyOtherwise() {
        // The account has to exist before the login screen checks the code, so the write is
        // drained first.
        LogOn_Develope.createUser(room, "1234") {}
        Host.idle()
        val login = Robolectric.buildActivity(Ac_login::class.java).setup().get()
        fill(login, room, "0000")
        // A wrong code shows its reason in the solve view and keeps the screen open.
        assertEquals("wrong pass", login.findViewById<TextView>(R.id.solve).text.toString())
        assertFalse(login.isFinishing)
        fill(login, room, "1234")
        assertTrue(login.isFinishing)
        // The right code finishes the screen with login_success and the room under "user".
        assertEquals(MainActivity.login_success, shadowOf(login).resultCode)
        assertEquals(room, shadowOf(login).resultIntent.getStringExtra("user"))
    }

    @Test
    fun backOnLoginFinishesTheApp() {
        // The service is started before MainActivity so that its bind succeeds. The test then
        // checks that back on the login screen yields exitApp, and that handing this result to
        // MainActivity makes MainActivity finish.
        Host.startService()
        val main = Host.startMain().get()
        val login = Robolectric.buildActivity(Ac_login::class.java).setup().get()
        login.onBackPressed()
        assertEquals(MainActivity.exitApp, shadowOf(login).resultCode)
        shadowOf(main).receiveResult(Intent(main, Ac_login::class.java), shadowOf(login).resultCode, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun signUpNeedsBothFieldsThenCreatesRoomAndLogsIn() {
        val login = Robolectric.buildActivity(Ac_login::class.java).setup().get()
        val (started, signup) = signUpFrom(login, Ac_signup::class.java)
        // With an empty code the screen only shows a toast, and nothing is written at
        // userAll/room.
        fill(signup, room, "")
        assertEquals("ใส่ข้อมูลด้วย", ShadowToast.getTextOfLatestToast())
        assertEquals(null, Host.read(userAll.child(room)))
        fill(signup, room, "99")
        // The stored code is 64 lowercase hex characters, not the "99" that was typed.
        assertTrue((Host.read(userAll.child("$room/code")) as String).matches(Regex("[0-9a-f]{64}")))
        assertEquals("ผ่าน", ShadowToast.getTextOfLatestToast())
        // Sign-up finishes with finishSign. Once that result is forwarded, the login screen itself
        // finishes with login_success and the new room, so the user is logged in without a second
        // entry.
        assertEquals(Ac_login.finishSign, shadowOf(signup).resultCode)
        shadowOf(login).receiveResult(started, shadowOf(signup).resultCode, shadowOf(signup).resultIntent)
        assertEquals(MainActivity.login_success, shadowOf(login).resultCode)
        assertEquals(room, shadowOf(login).resultIntent.getStringExtra("user"))
    }

    @Test
    fun libraryScreensSignUpAndLogIn() {
        val login = Robolectric.buildActivity(LibLogin::class.java).setup().get()
        val (started, signup) = signUpFrom(login, LibSignup::class.java)
        // Here the name is empty where the app test left the code empty, so the library's sign-up
        // also rejects a missing name.
        fill(signup, "", "1")
        assertEquals("ใส่ข้อมูลด้วย", ShadowToast.getTextOfLatestToast())
        fill(signup, room, "77")
        shadowOf(login).receiveResult(started, shadowOf(signup).resultCode, shadowOf(signup).resultIntent)
        assertEquals(LibLogin.login_success, shadowOf(login).resultCode)

        // A fresh library login screen proves the account persisted: the wrong code "7" is refused
        // and "77" is accepted. Back then yields exitApp.
        val again = Robolectric.buildActivity(LibLogin::class.java).setup().get()
        fill(again, room, "7")
        assertEquals("wrong pass", again.findViewById<TextView>(R.id.solve).text.toString())
        fill(again, room, "77")
        assertEquals(room, shadowOf(again).resultIntent.getStringExtra("user"))
        again.onBackPressed()
        assertEquals(LibLogin.exitApp, shadowOf(again).resultCode)
    }

    @Test
    fun loginFragmentShowsWhyAndOpensSignUp() {
        // A bare AppCompatActivity hosts Fm_login. commitNow attaches the fragment at once, so its
        // views can be found right away.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, Fm_login()).commitNow()
        host.findViewById<TextView>(R.id.inputName).text = room
        host.findViewById<TextView>(R.id.inputPassword).text = "1"
        host.findViewById<Button>(R.id.logon).performClick()
        Host.idle()
        // The fragment shows the "missing" answer, because this test's room was never created.
        assertEquals("missing", host.findViewById<TextView>(R.id.showEx).text.toString())
        host.findViewById<Button>(R.id.signUp).performClick()
        // signUp starts Ac_signup for a result.
        assertEquals(Ac_signup::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun signInAnswersOnceByCodeAndRoomsRecordWrites() {
        LogOn_Develope.createUser(room, "secret") {}
        Host.idle()
        // The exact strings of each answer are checked. The right code gives "user:true code:true"
        // and a wrong one "wrong pass". A room name that was never created, including one with a
        // "-x" or ".x" suffix, gives "missing".
        assertEquals("user:true code:true", answers { LogOn_Develope.signIn(room, "secret", it) }.single())
        assertEquals("wrong pass", answers { LogOn_Develope.signIn(room, "guess", it) }.single())
        assertEquals("missing", answers { LogOn_Develope.signIn("$room-x", "secret", it) }.single())
        assertEquals("missing", answers { LogOn_Develope.signIn("$room.x", "secret", it) }.single())
        // Creating a name that already exists answers false and leaves the first code working.
        assertEquals(listOf("false"), answers { out -> LogOn_Develope.createUser(room, "taken") { out("$it") } })
        assertEquals("user:true code:true", answers { LogOn_Develope.signIn(room, "secret", it) }.single())
        // A name containing "/" answers false and writes nothing under its "$room-a" prefix
        // either.
        assertEquals(listOf("false"), answers { out -> LogOn_Develope.createUser("$room-a/b", "1") { out("$it") } })
        assertEquals(null, Host.read(userAll.child("$room-a")))
        // checkChild answers whether the key exists under the given reference: true for the
        // created room, false for the unknown one.
        assertEquals(listOf("true"), answers { out -> LogOn_Develope.checkChild(Firebase.database.reference, room) { out("$it") } })
        assertEquals(listOf("false"), answers { out -> LogOn_Develope.checkChild(Firebase.database.reference, "$room-x") { out("$it") } })
        LogOn_Develope.writeData(room, "now")
        assertEquals("now", Host.read(userAll.child("$room/realtime")))
    }

    @Test
    fun onlineUsersSkipCheckingOfflineAndUnplaced() {
        // The room node under makeRoomOnline("doWork") is keyed exactly by the room name.
        val ref = LogOn_Develope.makeRoomOnline("doWork").child(room)
        assertEquals(room, ref.key)
        LogOn_Develope.createUser(ref.child("yoyo")) {}
        LogOn_Develope.activateUser(ref, "yoyo") {}
        // Three other characters are seeded: OUJO offline with a location, doRoMon online without
        // a location, and OrCrids with no online flag. Only yoyo is both activated and placed.
        ref.child("OUJO").setValue(mapOf("online" to false, "location" to "1,1"))
        ref.child("doRoMon").setValue(mapOf("online" to true))
        ref.child("OrCrids").setValue(mapOf("time" to 1))
        Host.idle()
        // Activation writes an action of location "0,0" and dodder "type".
        assertEquals(mapOf("location" to "0,0", "dodder" to "type"), Host.read(ref.child("yoyo/action")))
        // getUserOnline reports only yoyo, together with its location.
        assertEquals(listOf("yoyo 0,0"), answers { out -> LogOn_Develope.getUserOnline(ref) { _, n, l -> out("$n $l") } })
        // getOnlineUserInRoom gives yoyo and then calls the end callback once, after the users.
        assertEquals(listOf("yoyo", "end"), answers { out ->
            LogOn_Develope.getOnlineUserInRoom(ref, { n, _ -> out(n) }) { out("end") } })
    }

    @Test
    fun activityTimeTellsActiveFromStaleAndOffline() {
        // With a 5000 ms limit, a (online, time now) is active. b is online but 10000 ms old,
        // which is over the limit. c is offline and "missing" has no node, so both are inactive.
        // Each check answers exactly once.
        val ref = LogOn_Develope.makeRoomOnline("doWork").child(room)
        val now = System.currentTimeMillis()
        ref.child("a").setValue(mapOf("online" to true, "time" to now))
        ref.child("b").setValue(mapOf("online" to true, "time" to now - 10000))
        ref.child("c").setValue(mapOf("online" to false, "time" to now))
        val active = listOf("a", "b", "c", "missing").map { name ->
            answers { out -> LogOn_Develope.checkActivityTimeUserOnLine(ref.child(name), 5000) { out("$it") } }.single()
        }
        assertEquals(listOf("true", "false", "false", "false"), active)
    }
}
