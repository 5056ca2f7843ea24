// Stand-in for the Deezer Android SDK's DialogListener (com.deezer.sdk, not served by any registry): result of DeezerConnect.authorize.
package com.deezer.sdk.network.connect.event

import android.os.Bundle

interface DialogListener {
    fun onComplete(values: Bundle)
    fun onCancel()
    fun onException(exception: Exception)
}
