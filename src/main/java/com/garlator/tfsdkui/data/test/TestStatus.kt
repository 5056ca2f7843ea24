/*
 * Whether the test is live or interrupted; AnotherEarFragment cancels its countdown on
 * INTERRUPTED.
 */
package com.garlator.tfsdkui.data.test

enum class TestStatus {

    LIVE,
    INTERRUPTED

}
