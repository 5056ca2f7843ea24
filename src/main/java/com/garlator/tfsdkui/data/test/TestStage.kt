/*
 * Test stages: the right ear, the switch between ears, the left ear, and two outcomes.
 */
package com.garlator.tfsdkui.data.test

enum class TestStage {

    RIGHT_EAR,
    NEXT_EAR,
    LEFT_EAR,
    SUCCESS,
    FAILED

}
