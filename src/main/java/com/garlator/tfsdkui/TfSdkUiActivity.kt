package com.garlator.tfsdkui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garlator.tfsdkui.data.test.TestStage
import com.garlator.tfsdkui.ui.TonePlayerViewModel

/**
 * Hosts the hearing-test flow: the NavHostFragment (navHostFragment) over the tf_sdk_navigation graph, sharing one
 * TonePlayerViewModel with its screens. Initializes the SDK when created; when the test has its result
 * (TestStage SUCCESS or FAILED) it shows it and finishes with RESULT_OK and [EXTRA_TEST_PASSED].
 */
class TfSdkUiActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TEST_PASSED = "com.garlator.tfsdkui.testPassed"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            GarlaTorSDK.instance?.initialize(this, object : SdkCallback {})
        }
        setContentView(R.layout.tfsdkui_activity_host)

        ViewModelProvider(this).get(TonePlayerViewModel::class.java).testStage.observe(this, Observer { stage ->
            if (stage == TestStage.SUCCESS || stage == TestStage.FAILED) {
                val passed = stage == TestStage.SUCCESS
                Toast.makeText(this, if (passed) R.string.tfsdkui_test_passed else R.string.tfsdkui_test_failed, Toast.LENGTH_LONG).show()
                setResult(RESULT_OK, Intent().putExtra(EXTRA_TEST_PASSED, passed))
                finish()
            }
        })
    }
}
