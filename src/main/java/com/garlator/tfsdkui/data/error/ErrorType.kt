/*
 * Categories of SDK error; HomeFragment checks view-model errors for CONFIG.
 */
package com.garlator.tfsdkui.data.error

enum class ErrorType {

    AUTH,
    CONFIG,
    TEST,
    API,
    HTTP,
    NETWORK,
    INTERNAL,
    UNHANDLED

}
