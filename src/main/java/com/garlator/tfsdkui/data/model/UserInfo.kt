package com.garlator.tfsdkui.data.model

/**
 * The user a test session was started for ([com.garlator.tfsdkui.GarlaTorSDK.startSession]).
 */
data class UserInfo(val userId: String = "")
