package com.example.compareroad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

/**
 * Voice of a bot: speaks through Android's TextToSpeech and listens through its SpeechRecognizer.
 */
open class AiBot {

    /**
     * One ask that may be said up to loop times; loopFinish counts how often it has been said.
     */
    class Loop(val context: Context, val message: String, val id: String, val eachEnd: () -> Unit,
               val end: () -> Unit, val loop: Int, val finish: (() -> Unit)?) {
        var loopFinish = 0
    }

    class Recognizer {
        var recog: SpeechRecognizer? = null
    }

    class TS {
        var tts: TextToSpeech? = null
        var defaultRate = 1.0f
        var li: Loop? = null
        private var mode = TextToSpeech.QUEUE_FLUSH
        private var rate = defaultRate
        private var ready = false
        private var count = 0
        // Utterance id -> what runs when it has been spoken; an interrupted utterance runs nothing.
        private val ends = HashMap<String, () -> Unit>()
        private val waiting = ArrayList<Pair<String, String>>()

        /** 0 flushes what is being said, 1 queues after it. */
        fun setMode(m: Int) {
            mode = m
        }

        fun setRate(r: Float) {
            rate = r
            tts?.setSpeechRate(r)
        }

        /**
         * Says message; eachEnd then end run each time it has been said. With loop 0 finish follows
         * at once, otherwise speakLooper says it again until it has been said loop times.
         */
        fun startSayWithListener(context: Context, message: String, id: String, eachEnd: () -> Unit,
                                 end: () -> Unit, loop: Int, finish: (() -> Unit)? = null) {
            li = Loop(context, message, id, eachEnd, end, loop, finish).also { sayLoop(it) }
        }

        internal fun sayLoop(l: Loop) {
            say(l.context, l.message, l.id) {
                l.loopFinish++
                l.eachEnd()
                l.end()
                if (l.loop == 0) l.finish?.invoke()
            }
        }

        internal fun say(context: Context, message: String, id: String, onEnd: () -> Unit) {
            val utterance = "$id:${++count}"
            ends[utterance] = onEnd
            if (ready) tts!!.speak(message, mode, null, utterance)
            else waiting.add(message to utterance)
            if (tts == null) tts = TextToSpeech(context.applicationContext) { status ->
                if (status == TextToSpeech.SUCCESS) start()
            }
        }

        private fun start() {
            ready = true
            tts!!.setSpeechRate(rate)
            tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}

                override fun onDone(utteranceId: String?) {
                    ends.remove(utteranceId)?.invoke()
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    ends.remove(utteranceId)?.invoke()
                }

                override fun onStop(utteranceId: String?, interrupted: Boolean) {
                    ends.remove(utteranceId)
                }
            })
            waiting.forEach { (message, utterance) -> tts!!.speak(message, mode, null, utterance) }
            waiting.clear()
        }
    }

    private val ts = TS()
    private val recognizer = Recognizer()

    fun getTS(): TS = ts

    fun getRecognizer(): Recognizer? = recognizer

    fun setRate(rate: Float) = ts.setRate(rate)

    /**
     * Says message, then asks the current ask again while it has been said fewer times than its
     * loop allows; after the last time its finish runs.
     */
    fun speakLooper(message: String, id: String) {
        val l = ts.li ?: return
        ts.say(l.context, message, id) {
            if (l.loopFinish < l.loop) ts.sayLoop(l) else l.finish?.invoke()
        }
    }

    /** Says message once in the given queue mode, outside the current ask, then runs onEnd. */
    fun speakAway(context: Context, message: String, mode: Int, onEnd: () -> Unit) {
        ts.setMode(mode)
        ts.say(context, message, "away", onEnd)
    }

    /**
     * Listens once. ready runs when the recognizer listens; heard gets the best result and answers
     * whether it matched, notMatch gets words that did not. error gets "Busy", "no match" or
     * "error <code>", and state reports "endHear", "match", "no match" and "error".
     */
    fun recognize2(context: Context, ready: () -> Boolean, heard: (String) -> Boolean, notMatch: (String) -> Unit,
                   error: (String) -> Unit, state: (String) -> Unit) {
        recognizer.recog?.destroy()
        recognizer.recog = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {
                    ready()
                }

                override fun onEndOfSpeech() = state("endHear")

                override fun onError(code: Int) {
                    when (code) {
                        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> error("Busy").also { state("error") }
                        SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                            error("no match").also { state("no match") }
                        else -> error("error $code").also { state("error") }
                    }
                }

                override fun onResults(results: Bundle?) {
                    val words = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""
                    if (heard(words)) state("match")
                    else {
                        notMatch(words)
                        state("no match")
                    }
                }

                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
        }
    }
}
