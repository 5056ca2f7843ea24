package com.garlator.tfsdkui.data.rules

/**
 * Which ear is tested when: the test starts with the right ear (the order of TestStage: RIGHT_EAR, NEXT_EAR,
 * LEFT_EAR) and goes on with the other one once the first is done. 0 = left, 1 = right.
 */
object EarRules {

    const val LEFT_EAR = 0
    const val RIGHT_EAR = 1

    private var earsDone = 0

    /** The ear the test starts with. */
    fun getStartingEar(): Int = RIGHT_EAR

    /** The ear under test now: the starting ear until it is done, then the other one. */
    fun getEarIndex(): Int = if (earsDone == 0) getStartingEar() else LEFT_EAR + RIGHT_EAR - getStartingEar()

    /** True when both ears are done. */
    fun isDone(): Boolean = earsDone >= 2

    /** Marks the ear under test as done. */
    fun earDone() {
        earsDone++
    }

    /** Starts over with the starting ear. */
    fun reset() {
        earsDone = 0
    }
}
