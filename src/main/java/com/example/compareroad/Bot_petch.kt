/*
 * Queues spoken events and plays them one at a time through the speech helper returned by getTS(),
 * and also offers one-off speech, a spoken prompt that listens for a reply, reply-text selection
 * and a feeling timer. addMem appends to memSay and, when no playback is running, calls say on the
 * head. say's completion callback moves the head into saylast, removes it and speaks the next
 * item, or sets activate back to true once the queue is empty. The speak methods stop current
 * speech first and reset the rate to the helper's default when they finish.
 */
package com.example.compareroad

import android.content.Context
import android.location.Location
import android.os.Handler
import kotlin.random.Random

open class Bot_petch(val context: Context) : AiBot() {
    /**
     * Mutable companion fields, so every instance shares these fallback phrases; repleatAsk speaks
     * them on recognizer errors.
     */
    companion object{
            var sayBusy="โอ้ย ไปดีกว่า"
            var sayMissing="ไม่รู้จัก"
            var noMatchSay="ไม่เข้าใจ"
            var confuse="ระบบขัดข้อง ขอพักก่อน.."
    }
    /**
     * One queued utterance; in this class only message (through rebuildDurationSay) and rateSay
     * (in addMem) are read.
     */
    data class oEvent(
        var message: String,
        var typeText: String? = null,
        var id: Long? = null,
        var location: Location? = null,
        var speed: Float? = null,
        var confidence: Int = 0,
        var rateSay: Float = 1.3f

    )

    var saylast: oEvent? = null
    /**
     * FIFO queue whose head is the item being spoken while activate is false.
     */
    val memSay: ArrayList<oEvent> = arrayListOf()
    var arrlevelFeel = arrayListOf<List<String>>()
    /**
     * True when no queue playback is running; addMem clears it before calling say, so later
     * additions only append.
     */
    var activate = true
    var defaultRate = 1.2f
    /**
     * Rate used by restoreSay; say sets it back to defaultRate after chaining to the next item.
     */
    var useRate = 1.2f

    /**
     * Example: with an empty queue and activate true, adding A speaks A at A.rateSay. Adding B
     * while A plays only appends it, and B is spoken when A's completion callback runs.
     */
    fun addMem(o: oEvent) {
        memSay.add(o)
        if (this.activate) {
            this.activate = false
            say(
                rebuildDurationSay(memSay[0]),
                1, memSay[0].rateSay
            )
        }
    }

    /**
     * Stops current speech and returns this for chaining; the queue is left untouched.
     */
    fun sayFirst(): Bot_petch {
        pause()
        return this
    }

    fun pause() {
        getTS().tts?.stop()
    }

    /**
     * Replays the queue head from its start at useRate without removing it; say's completion
     * callback removes it afterwards, so playback resumes from that item.
     */
    fun restoreSay() {
        if (this.memSay.size > 0) {
            val o: oEvent = this.memSay.get(0)
            say(
                rebuildDurationSay(o),
                1, useRate
            )
        }
    }


    /**
     * Speaks raw text outside the queue, then runs onEnd before restoring the default rate.
     */
    fun speakNoSen(context: Context, message: String, onEnd: () -> Unit) {
        pause()
        getTS().setMode(0)
        getTS().startSayWithListener(context, message, "spk", {

        }, {

            onEnd()
            setRate(getTS().defaultRate)

        }, 0)

    }

    /**
     * Uses the event's message as is, whereas speakDuration passes the event through
     * rebuildDurationSay.
     */
    fun speak(context: Context, evnent: oEvent, onEnd: () -> Unit) {


        pause()
        getTS().setMode(0)
        getTS().startSayWithListener(context, evnent.message, "spk", {

        }, {
            onEnd()
            setRate(getTS().defaultRate)

        }, 0)
    }

    fun speakDuration(context: Context, eventUse: oEvent, onEnd: () -> Unit) {


        pause()
        getTS().setMode(0)
        getTS().startSayWithListener(context, rebuildDurationSay(eventUse), "spk", {

        }, {
            onEnd()
            setRate(getTS().defaultRate)

        }, 0)
    }

    /**
     * Sets the rate to speed, then speaks ask with play passed as the loop count. The first
     * callback posts recognition through a Handler bound to the calling thread's looper, and the
     * second restores the default rate.
     */
    fun repleatAsk(
        context: Context, play: Int, speed: Float, ask: String, initSpeech: () -> Unit,
        actionAns: (words: String, repleatAsk: () -> Unit) -> Boolean, endHear: () -> Unit
    ) {//initSpeech=>if first not listen -> show Enable
        var handler = Handler()

        this.setRate(speed)
        getTS().startSayWithListener(
            context, ask, "2", {
                handler.post {
                    recognize2(context,
                        {
                            initSpeech()
                            true
                        },
                        {
                            actionAns(it, {

                            })
                        }, {
                            speakLooper(noMatchSay + "...." + it, "2")
                        }, {
                            // Error codes: "Busy" and unknown errors speak a leaving phrase,
                            // destroy the recognizer and then call restoreSay; "no match" repeats
                            // sayMissing and only stops listening.
                            when (it) {
                                "Busy" -> {
                                    speakAway(context, sayBusy, 0, { restoreSay() })
                                    getRecognizer()?.recog?.destroy()
                                }
                                "no match" -> {
                                    speakLooper(sayMissing, "2")
                                    getRecognizer()?.recog?.stopListening()
                                }
                                else -> {
                                    speakAway(context, confuse, 0, { restoreSay() })
                                    getRecognizer()?.recog?.destroy()
                                }
                            }

                        }, {
                            // For "match" and "no match", the recognizer is destroyed only when
                            // the helper's loopFinish equals play, that is, on the last
                            // repetition.
                            when (it) {
                                "endHear" -> {

                                    endHear()

                                }
                                "no match" -> {
                                    if (getTS().li?.loopFinish == play) {
                                        getRecognizer()?.recog?.destroy()

                                    }
                                }
                                "error" -> {
                                    getRecognizer()?.recog?.destroy()
                                }
                                "match" -> {
                                    if (getTS().li?.loopFinish == play) {
                                        getRecognizer()?.recog?.destroy()
                                    }
                                }
                            }
                        })


                }

            }, {
                setRate(this.getTS().defaultRate)
            }, play, {
                // Runs when the prompt loop gives up: speaks a closing phrase, then resumes the
                // queue.
                speakNoSen(context, "ไปละ", { restoreSay() })
            }
        )
    }


    /**
     * Hook for subclasses to build the text actually spoken for an event; by default it returns
     * the message.
     */
    open fun rebuildDurationSay(eventUse: oEvent): String {
        return eventUse.message
    }

    private fun say(message: String, mode: Int, rate: Float) {

        this.getTS().setMode(mode)
        setRate(rate)

        getTS().startSayWithListener(context, message, "0", {

        }, {

        }, 0,
            {
                // Example: with queue [A, B], A ends, so saylast becomes A and B is spoken; B
                // ends, so saylast becomes B, the queue is empty and activate becomes true.
                // Chained items reuse the first call's rate rather than their own rateSay.
                if (memSay.size > 0) {
                    this.saylast = memSay.get(0)
                    memSay.removeAt(0)
                }
                if (memSay.size > 0) {
                    val s: String = rebuildDurationSay(memSay.get(0))
                    say(s, mode, rate)

                    useRate = defaultRate
                } else {
                    activate = true
                }


            }
        )

    }

    /**
     * Example: angry "a,b,c" with i = 0 gives "b" for botAngry 2, and "c" for botAngry 5 because
     * the index is clamped. A negative level picks from water by its absolute value, and zero
     * picks a random normal entry.
     */
    fun messageRespond(botAngry: Int, normal: String, angry: String, water: String, i: Int): String {
        // i == 1 picks at random, otherwise picks by level
        var say = ""
        if (botAngry > 0) {
            val arr = extractString(angry)
            if (botAngry > arr.size) {
                say = arr.get(arr.size - 1)
            } else {
                when {
                    i == 1 -> say = arr.random()
                    else -> say = arr.get(botAngry - 1)
                }

            }

        } else if (botAngry < 0) {
            val arr = extractString(water)
            if (-botAngry > arr.size) {
                say = arr.get(arr.size - 1)
            } else {
                when {
                    i == 1 -> say = arr.random()
                    else -> say = arr.get(-botAngry - 1)
                }

            }

        } else {
            val arr = extractString(normal)
            say = arr.random()
        }
        return say
    }

    private fun extractString(s: String):List<String> {
        return when {
            // Splits only when a comma appears after the first character, so ",x" stays one entry
            // and an empty string yields a single empty entry.
            s.indexOf(",") > 0 -> s.split(",")
            else -> arrayListOf<String>(s)
        }

    }

    /**
     * Throttles responses: the next one is allowed nextEmo ms after the callback calls resp, and
     * the count resets resetEmo ms after the last response.
     */
    open class OnFeeling(private val resetEmo:Long, private val nextEmo:Long) {
        private var inTime: Long = 0
        private var spaceSay: Long = 0
        private var fellingCount: Int = 0
        private var listenerTalked = true //รอให้พูดเองได้

        fun input(sizeFeeling: Int, respondSay: (fellCount: Int, resp: () -> Unit) -> Unit) {

            // inTime starts at 0, so the first call always resets. This also frees a response
            // whose resp was never called once resetEmo has passed.
            if (System.currentTimeMillis() > this.inTime) { //เกินเวลาอารมณ์
                this.fellingCount = 0
                this.listenerTalked = true
            }

            // False while a response is waiting for its resp call; input ignores calls during that
            // time.
            if (this.listenerTalked) {
                if (System.currentTimeMillis() > spaceSay) { // เลยเวลาไมถ้พูด
                    this.listenerTalked = false
                    respondSay(this.fellingCount, {

                            this.spaceSay = System.currentTimeMillis() + nextEmo
                            this.listenerTalked = true


                    })

                    // With sizeFeeling 3, the counts go 0, 1, 2, then a random 0 or 1 from there
                    // on; with sizeFeeling 1 it stays 0.
                    when {
                        this.fellingCount < (sizeFeeling - 1) -> this.fellingCount++
                        else -> this.fellingCount = Random.nextInt(maxOf(1, sizeFeeling - 1))
                    }
                    // Each response restarts the resetEmo window.
                    setRespond()
                }

            }
        }



        private fun setRespond() {
            this.inTime = System.currentTimeMillis() + resetEmo         // ตั้งค่าเวลารีเซ็ตอารมณ์

        }

        fun reset() {
            this.fellingCount = 0
            this.listenerTalked = true
        }
    }

    /**
     * Counts reset 60 s after the last response, and responses are spaced at least 1 s apart.
     */
    val feel = OnFeeling(60000,1000)


}
