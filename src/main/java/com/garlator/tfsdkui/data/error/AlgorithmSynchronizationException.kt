package com.garlator.tfsdkui.data.error

/**
 * Thrown by [com.garlator.tfsdkui.GarlaTorSDK.synchronizeAlgorithm] when the tone engine cannot take the listener
 * (the SDK was not initialized with a context yet).
 */
class AlgorithmSynchronizationException(message: String? = null) : Exception(message)
