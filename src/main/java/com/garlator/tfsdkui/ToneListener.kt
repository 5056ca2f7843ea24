package com.garlator.tfsdkui

interface ToneListener {

    /** The first ear is done; the other one is next. */
    fun onNextEar() {}

    /** Both ears are done; [passed] is the tone engine's verdict. */
    fun onTestFinished(passed: Boolean) {}
}
