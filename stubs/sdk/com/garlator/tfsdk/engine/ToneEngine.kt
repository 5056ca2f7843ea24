// Stand-in for the Garlator tone-test engine (the vendor's hearing-test SDK behind com.garlator.tfsdkui.GarlaTorSDK, served by no registry): plays tones per ear and dial angle with AudioTrack, collects the "heard" taps and decides each ear's result with a threshold rule.
package com.garlator.tfsdk.engine

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * One ear at a time: [startEar] plays one tone for each angle of the dial (0, 45 ... 315 degrees, each angle its own
 * frequency) on that ear only, [TONE_INTERVAL_MS] apart. A tap ([onHeard]) within [RESPONSE_WINDOW_MS] of a tone's
 * start counts that tone as heard; other taps are false taps. When the last tone's window closes the ear is decided:
 * it passes when at least [PASS_RATIO] of its tones were heard and it has no more than [MAX_FALSE_TAPS] false taps.
 * Callbacks come on the main thread.
 */
class ToneEngine {

    interface Listener {
        /** A tone started on [ear] (0 = left, 1 = right) for the dial [angle] (degrees). */
        fun onToneStarted(ear: Int, angle: Int) {}

        /** The tones of [ear] are done; [passed] is the threshold rule's verdict. */
        fun onEarFinished(ear: Int, passed: Boolean)
    }

    /** What the engine recorded for one ear. */
    class EarResult(val ear: Int) {
        var played = 0
            internal set
        var heard = 0
            internal set
        var falseTaps = 0
            internal set
        var finished = false
            internal set

        val passed: Boolean
            get() = finished && heard >= PASS_RATIO * played && falseTaps <= MAX_FALSE_TAPS
    }

    companion object {
        const val LEFT_EAR = 0
        const val RIGHT_EAR = 1

        /** The dial angles (degrees) and the frequency (Hz) played for each. */
        val ANGLES = intArrayOf(0, 45, 90, 135, 180, 225, 270, 315)
        val FREQUENCIES = intArrayOf(250, 500, 1000, 2000, 3000, 4000, 6000, 8000)

        const val SAMPLE_RATE = 44100
        const val TONE_MS = 700L
        const val RESPONSE_WINDOW_MS = 1500L
        const val TONE_INTERVAL_MS = 2000L
        const val PASS_RATIO = 0.75
        const val MAX_FALSE_TAPS = 2
        const val AMPLITUDE = 0.2
    }

    private val handler = Handler(Looper.getMainLooper())
    private val results = arrayOf(EarResult(LEFT_EAR), EarResult(RIGHT_EAR))

    var listener: Listener? = null

    /** The ear being tested, or -1 when idle. */
    var currentEar = -1
        private set

    private var toneIndex = -1
    private var toneStartedAt = 0L
    private var toneHeard = false
    private var track: AudioTrack? = null

    val isRunning: Boolean
        get() = currentEar >= 0

    /** Number of tones played so far (all ears). */
    val tonesPlayed: Int
        get() = results.sumOf { it.played }

    fun result(ear: Int): EarResult = results[ear]

    /** Both ears decided and both passed. */
    val passed: Boolean
        get() = results.all { it.passed }

    private val nextTone = Runnable { playNextTone() }

    /** Starts (or restarts) the tones of [ear], forgetting what was recorded for it before. */
    fun startEar(ear: Int) {
        stop()
        results[ear] = EarResult(ear)
        currentEar = ear
        toneIndex = -1
        playNextTone()
    }

    /** A "heard" tap: counts for the tone whose window is open, otherwise as a false tap. Returns whether it counted. */
    fun onHeard(): Boolean {
        if (currentEar < 0) return false
        val result = results[currentEar]
        val inWindow = toneIndex >= 0 && SystemClock.uptimeMillis() - toneStartedAt <= RESPONSE_WINDOW_MS
        if (inWindow && !toneHeard) {
            toneHeard = true
            result.heard++
            return true
        }
        result.falseTaps++
        return false
    }

    /** Stops the ear in progress (it stays undecided) and silences the tone. */
    fun stop() {
        handler.removeCallbacks(nextTone)
        stopTrack()
        currentEar = -1
        toneIndex = -1
    }

    /** Stops and forgets all results. */
    fun reset() {
        stop()
        results[LEFT_EAR] = EarResult(LEFT_EAR)
        results[RIGHT_EAR] = EarResult(RIGHT_EAR)
    }

    fun release() {
        stop()
        listener = null
    }

    private fun playNextTone() {
        val ear = currentEar
        if (ear < 0) return
        val result = results[ear]
        toneIndex++
        if (toneIndex >= ANGLES.size) {
            stopTrack()
            result.finished = true
            currentEar = -1
            toneIndex = -1
            listener?.onEarFinished(ear, result.passed)
            return
        }
        toneHeard = false
        toneStartedAt = SystemClock.uptimeMillis()
        result.played++
        playTone(ear, FREQUENCIES[toneIndex])
        listener?.onToneStarted(ear, ANGLES[toneIndex])
        handler.postDelayed(nextTone, TONE_INTERVAL_MS)
    }

    /** 16-bit stereo PCM: a sine of [frequency] on the channel of [ear], silence on the other, faded in and out. */
    private fun playTone(ear: Int, frequency: Int) {
        stopTrack()
        val frames = (SAMPLE_RATE * TONE_MS / 1000).toInt()
        val fadeFrames = SAMPLE_RATE / 50
        val pcm = ByteArray(frames * 4)
        for (i in 0 until frames) {
            val fade = min(1.0, min(i, frames - 1 - i).toDouble() / fadeFrames)
            val sample = (sin(2.0 * PI * frequency * i / SAMPLE_RATE) * AMPLITUDE * fade * Short.MAX_VALUE).toInt()
            val offset = i * 4 + if (ear == LEFT_EAR) 0 else 2
            pcm[offset] = (sample and 0xff).toByte()
            pcm[offset + 1] = ((sample shr 8) and 0xff).toByte()
        }
        try {
            val audioTrack = AudioTrack(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build(),
                pcm.size, AudioTrack.MODE_STATIC, AudioManager.AUDIO_SESSION_ID_GENERATE)
            audioTrack.write(pcm, 0, pcm.size)
            audioTrack.play()
            track = audioTrack
        } catch (e: RuntimeException) {
            // no audio output on this device: the sequence goes on silently
            e.printStackTrace()
        }
    }

    private fun stopTrack() {
        track?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        track = null
    }
}
