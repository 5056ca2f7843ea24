package com.garlator.tfsdkui.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlator.tfsdkui.data.error.TFError

/**
 * Base of the SDK's view models: a loading flag and the last error.
 */
open class BaseViewModel : ViewModel() {

    val loadingEvent: MutableLiveData<Boolean> = MutableLiveData()

    val error: MutableLiveData<TFError> = MutableLiveData()
}
