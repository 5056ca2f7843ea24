/*
 * Singleton facade that the UI uses to drive the ToneEngine. initialize stores the application
 * context, creates or reuses the engine, attaches engineListener and resets both the engine and
 * EarRules. The listening flag gates calls from the UI: startListener turns it on, and
 * stopListener and release turn it off and stop or release the engine. tfObserver ties these calls
 * to the resume, pause and destroy events. onTestResume starts the current ear and onHeardClick
 * forwards taps; as each ear finishes, EarRules advances and the ToneListener from
 * synchronizeAlgorithm hears either the next ear or the final result.
 */
package com.garlator.tfsdkui

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garlator.tfsdk.engine.ToneEngine
import com.garlator.tfsdkui.data.error.AlgorithmSynchronizationException
import com.garlator.tfsdkui.data.model.DeviceModel
import com.garlator.tfsdkui.data.model.UserInfo
import com.garlator.tfsdkui.data.rules.EarRules
import com.garlator.tfsdkui.navigation.Navigator
import com.garlator.tfsdkui.util.HeadsetDetector

/** The SDK as its UI calls it. */
typealias Garlator = GarlaTorSDK

class GarlaTorSDK private constructor() {

    companion object {

        /**
         * Created eagerly when the companion loads; the private setter means only this class can
         * replace it.
         */
        var instance: GarlaTorSDK? = GarlaTorSDK()
            private set
    }

    // the tone engine (vendor stand-in) this facade hands on to, and what it was given
    private var engine: ToneEngine? = null
    private var appContext: Context? = null
    private var toneListener: ToneListener? = null
    private var observer: TfSdkUiMarkerB? = null
    private var listening = false
    /**
     * Defaults to an empty object, so callback never returns null before initialize runs.
     */
    private var sdkCallback: SdkCallback = object : SdkCallback {}
    private val sdkListener = object : SdkListener {}
    private val sdkNavigator = Navigator()
    private val deviceModel = DeviceModel()

    /** The user of the session started with [startSession]. */
    var userInfo: UserInfo? = null
        private set

    /** The tone engine, once [initialize] has run. */
    val toneEngine: ToneEngine?
        get() = engine

    /**
     * Each finished ear is counted in EarRules. Once all ears are done, the listener gets the
     * engine's overall result, which is false if the engine is null or passed is not true.
     * Otherwise the listener is told to move on to the next ear. Nothing is delivered until
     * synchronizeAlgorithm sets toneListener.
     */
    private val engineListener = object : ToneEngine.Listener {
        override fun onEarFinished(ear: Int, passed: Boolean) {
            EarRules.earDone()
            if (EarRules.isDone()) {
                toneListener?.onTestFinished(engine?.passed == true)
            } else {
                toneListener?.onNextEar()
            }
        }
    }

    private val tfObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate() {
            // Do nothing
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            // Do nothing
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun connectListener() {

            startListener()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun disconnectListener() {
            stopListener()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            // Do nothing
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            release()
        }

    }

    val navigator: Navigator
        get() = sdkNavigator

    val listener: SdkListener
        get() = sdkListener

    val callback: SdkCallback
        get() = sdkCallback

    //===================================================
    //
    //  Initialize Sdk
    //
    //===================================================
    fun initialize(context: Context, callback: SdkCallback) {
        // Keeps the application context rather than the given one, so the singleton does not
        // retain a short-lived context.
        appContext = context.applicationContext
        // Repeat calls reuse the existing engine and only reattach the listener.
        engine = (engine ?: ToneEngine()).also { it.listener = engineListener }
        setCallback(callback)
        reset()
    }

    val model: DeviceModel
        get() = deviceModel

    val isActive: Boolean
        get() {

            return engine?.isRunning == true
        }

    val isConnected: Boolean
        get() {

            // False until initialize has stored a context.
            return appContext?.let { HeadsetDetector.isHeadsetConnected(it) } ?: false
        }

    fun release() {
        listening = false
        engine?.release()
    }

    fun setObserver(observer: TfSdkUiMarkerB) {
        this.observer = observer
    }

    fun stopListener() {
        listening = false
        engine?.stop()
    }

    fun startListener() {
        listening = true
    }

    fun setCallback(callback: SdkCallback) {
        sdkCallback = callback
    }

    @Throws(AlgorithmSynchronizationException::class)
    fun synchronizeAlgorithm(listener: ToneListener) {
        // Precondition: initialize must run first; otherwise this throws and the listener is not
        // stored.
        if (engine == null) throw AlgorithmSynchronizationException("GarlaTorSDK.initialize was not called")
        toneListener = listener
    }

    fun startSession(username: String, password: String, marker: TfSdkUiMarkerA) {
        userInfo = UserInfo(username)
    }

    fun reset() {
        engine?.reset()
        EarRules.reset()
    }

    /** The user heard the tone: a tap for the engine. */
    fun onHeardClick() {
        // Taps are dropped unless startListener ran more recently than stopListener or release.
        if (listening) engine?.onHeard()
    }

    /** The tone screen is up during a test: start the tones of the ear under test unless they run already. */
    fun onTestResume() {
        val engine = engine ?: return
        // For example, if listening is on, the engine is idle and EarRules is not done, this
        // starts the ear at getEarIndex(); a running engine is left alone.
        if (listening && !engine.isRunning && !EarRules.isDone()) {
            engine.startEar(EarRules.getEarIndex())
        }
    }


}
