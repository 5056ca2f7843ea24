/*
 * Keeps observable tone-test state. Each ToneListener callback first writes the matching stage
 * into testStage, then forwards the same call to the listener attached last.
 */
package com.garlator.tfsdkui.ui

import androidx.lifecycle.MutableLiveData
import com.garlator.tfsdkui.TfSdkUiMarkerA
import com.garlator.tfsdkui.ToneListener
import com.garlator.tfsdkui.Garlator
import com.garlator.tfsdkui.data.model.UserInfo
import com.garlator.tfsdkui.data.test.TestStage
import com.garlator.tfsdkui.data.test.TestStatus
import com.garlator.tfsdkui.ui.base.BaseViewModel
import com.garlator.tfsdkui.util.SingleLiveEvent

class TonePlayerViewModel : BaseViewModel(), ToneListener {
    val loginEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    val userInfo: MutableLiveData<UserInfo> = MutableLiveData()
    val testStatus: MutableLiveData<TestStatus> = MutableLiveData()
    val testStage: MutableLiveData<TestStage> = MutableLiveData()

    var isRunning: Boolean = false
        private set

    /**
     * Raises the inherited loading flag before the session request. The call is skipped when
     * Garlator.instance is null.
     */
    fun login(userId: String, userPwd: String) {
        loadingEvent.value = true
        Garlator.instance?.startSession(userId, userPwd, object : TfSdkUiMarkerA {})
    }

    /**
     * True only in the three in-progress stages. False for SUCCESS, FAILED, any other stage, or
     * before any stage is set.
     */
    val isTesting: Boolean
        get() = testStage.value == TestStage.LEFT_EAR || testStage.value == TestStage.RIGHT_EAR || testStage.value == TestStage.NEXT_EAR

    /**
     * Replaces any earlier listener, so only one receives forwarded calls.
     */
    fun attachListener(listener: ToneListener) { this.listener = listener }

    private var listener: ToneListener? = null

    override fun onNextEar() {
        testStage.value = TestStage.NEXT_EAR
        listener?.onNextEar()
    }

    override fun onTestFinished(passed: Boolean) {
        // LiveData's value setter must run on the main thread, so this callback has to arrive
        // there.
        testStage.value = if (passed) TestStage.SUCCESS else TestStage.FAILED
        listener?.onTestFinished(passed)
    }

}
