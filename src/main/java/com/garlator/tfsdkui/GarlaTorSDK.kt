package com.garlator.tfsdkui

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garlator.tfsdkui.data.error.AlgorithmSynchronizationException
import com.garlator.tfsdkui.data.model.DeviceModel
import com.garlator.tfsdkui.navigation.Navigator

class GarlaTorSDK private constructor() {

    companion object {

        var instance: GarlaTorSDK? = null
            private set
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
        get() = throw NullPointerException()

    val listener: SdkListener
        get() = throw NullPointerException()

    val callback: SdkCallback
        get() = throw NullPointerException()

    //===================================================
    //
    //  Initialize Sdk
    //
    //===================================================
    fun initialize(context: Context, callback: SdkCallback) {
        setCallback(callback)
        reset()
    }

    val model: DeviceModel
        get() = throw NullPointerException()

    val isActive: Boolean
        get() {

            throw NullPointerException()
        }

    val isConnected: Boolean
        get() {

            throw NullPointerException()
        }

    fun release() {
        throw NullPointerException()
    }

    fun setObserver(observer: TfSdkUiMarkerB) {
        throw NullPointerException()
    }

    fun stopListener() {
        throw NullPointerException()
    }

    fun startListener() {
        throw NullPointerException()
    }

    fun setCallback(callback: SdkCallback) {
        throw NullPointerException()
    }

    @Throws(AlgorithmSynchronizationException::class)
    fun synchronizeAlgorithm(listener: ToneListener) {
        throw NullPointerException()
    }

    fun startSession(username: String, password: String, marker: TfSdkUiMarkerA) {
        throw NullPointerException()
    }

    fun reset() {
        throw NullPointerException()
    }


}
