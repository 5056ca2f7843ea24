/*
 * Plain error value that pairs an optional ErrorType with a message; it cannot be thrown.
 */
package com.garlator.tfsdkui.data.error

data class TFError public constructor(
    val type: ErrorType? = null,
    val message: String? = null
)
