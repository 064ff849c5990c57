/*
 * Drives Bot_petch under Robolectric with shadowed speech services. Nothing is spoken until
 * engineReady fires the TextToSpeech init listener. Speech-end callbacks show up only after idle
 * drains the main looper, and the shadow recognizer's trigger calls act as the listening user.
 * Each test compares the whole spoken list, so both the order and the count of utterances are
 * checked.
 */
package com.example.compareroad

import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class BotTest {
    private val context = RuntimeEnvironment.getApplication()
    private val bot = Bot_petch(context)

    /**
     * Always reads the most recently created TextToSpeech, so any later instance would redirect
     * every helper here.
     */
    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    private fun engineReady() = tts().onInitListener.onInit(TextToSpeech.SUCCESS)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun spoken() = tts().spokenTextList
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    private fun results(words: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) }

    @Test
    fun queuedMessagesAreSpokenInOrderEachAfterThePreviousEnds() {
        // Both messages are queued before the engine is ready. Init speaks only the first, and the
        // second follows only after idle lets the first end.
        bot.addMem(Bot_petch.oEvent("one"))
        bot.addMem(Bot_petch.oEvent("two"))
        engineReady()
        assertEquals(listOf("one"), spoken())
        idle()
        assertEquals(listOf("one", "two"), spoken())
        assertTrue(bot.memSay.isEmpty())
        assertTrue(bot.activate)
        assertEquals("two", bot.saylast!!.message)
    }

    @Test
    fun speakVariantsCallOnEndWhenSpeechEnds() {
        var ends = 0
        bot.speak(context, Bot_petch.oEvent("a")) { ends++ }
        engineReady()
        idle()
        bot.speakNoSen(context, "b") { ends++ }
        idle()
        bot.speakDuration(context, Bot_petch.oEvent("c")) { ends++ }
        idle()
        assertEquals(3, ends)
        assertEquals(listOf("a", "b", "c"), spoken())
    }

    @Test
    fun repeatAskHandsRecognisedAnswerToActionAns() {
        var ready = false
        var heard = ""
        bot.repleatAsk(context, 2, 1f, "where?", { ready = true }, { words, _ -> heard = words; true }, {})
        engineReady()
        idle()
        recognizer().triggerOnReadyForSpeech(Bundle())
        recognizer().triggerOnResults(results("home"))
        assertTrue(ready)
        assertEquals("home", heard)
    }

    @Test
    fun repeatAskAsksAgainAtMostPlayTimesThenLeaves() {
        // Traced with 2 play times: 'where?' is spoken, then 'blah' fails the match, so noMatchSay
        // plus the heard words is spoken and the ask repeats. ERROR_NO_MATCH on that second ask
        // gives sayMissing and a fixed closing line. No third ask follows; instead the end
        // callback runs and the recognizer is destroyed.
        var ended = false
        bot.repleatAsk(context, 2, 1f, "where?", {}, { _, _ -> false }, { ended = true })
        engineReady()
        idle()
        recognizer().triggerOnEndOfSpeech()
        recognizer().triggerOnResults(results("blah"))
        idle()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        idle()
        assertTrue(ended)
        assertTrue(recognizer().isDestroyed)
        assertEquals(listOf("where?", Bot_petch.noMatchSay + "....blah", "where?", Bot_petch.sayMissing, "ไปละ"), spoken())
    }

    @Test
    fun busyRecognizerIsDroppedAndTheQueueResumes() {
        // The preloaded message waits behind the ask and is spoken only after sayBusy, which
        // leaves the queue empty.
        bot.memSay.add(Bot_petch.oEvent("later"))
        bot.repleatAsk(context, 1, 1f, "where?", {}, { _, _ -> true }, {})
        engineReady()
        idle()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
        idle()
        assertTrue(recognizer().isDestroyed)
        assertEquals(listOf("where?", Bot_petch.sayBusy, "later"), spoken())
        assertTrue(bot.memSay.isEmpty())
    }

    @Test
    fun messageRespondPicksByLevelAndClamps() {
        // Worked: level 2 picks 'b', 5 clamps to the last 'c', -1 picks 'x', -3 clamps to 'y' and
        // 0 gives the neutral 'n'. A last argument of 1 picks at random among the positives, and a
        // list starting with a comma comes back whole.
        assertEquals("b", bot.messageRespond(2, "n", "a,b,c", "x,y", 0))
        assertEquals("c", bot.messageRespond(5, "n", "a,b,c", "x,y", 0))
        assertEquals("x", bot.messageRespond(-1, "n", "a,b,c", "x,y", 0))
        assertEquals("y", bot.messageRespond(-3, "n", "a,b,c", "x,y", 0))
        assertEquals("n", bot.messageRespond(0, "n", "a,b,c", "x,y", 0))
        assertTrue(bot.messageRespond(1, "n", "a,b,c", "x,y", 1) in listOf("a", "b", "c"))
        assertEquals(",a", bot.messageRespond(1, "n", ",a", "x", 0))
    }

    @Test
    fun feelingRespondsOneAtATimeSpacedAndResets() {
        // Six inputs on one instance yield 0, 1, 2 and 0. The second input comes while an answer
        // is pending and adds nothing, and the answered ones are spaced by 110 ms sleeps. The 610
        // ms pause, past the 600 given, restarts the level at 0.
        val feel = Bot_petch.OnFeeling(600, 100)
        val levels = ArrayList<Int>()
        var done: () -> Unit = {}
        val input = { feel.input(3) { level, resp -> levels.add(level); done = resp } }
        input()
        input()
        done()
        input()
        Thread.sleep(110)
        input()
        done()
        Thread.sleep(110)
        input()
        done()
        Thread.sleep(610)
        input()
        Bot_petch.OnFeeling(600, 100).input(1) { level, _ -> levels.add(level) }
        assertEquals(listOf(0, 1, 2, 0, 0), levels)
    }
}
