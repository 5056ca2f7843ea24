/*
 * Throwable data class with an optional status, message and error code; only the message is
 * public.
 */
package com.garlator.tfsdkui.data.error

data class TFApiError(
    private val status: Int? = null,
    override var message: String? = null,
    private val errorCode: Int? = null
): Exception()
