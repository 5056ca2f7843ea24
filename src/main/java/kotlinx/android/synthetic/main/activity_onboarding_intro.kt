// View accessors of layout activity_onboarding_intro, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_onboarding_intro

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.lanvabex.R
import com.garlator.tfsdkui.ui.custom.TfsdkuiScrollingPagerIndicator
import com.yqritc.scalablevideoview.ScalableVideoView

/**
 * No result is cached: every read repeats the findViewById search, and a view of another class
 * under the id fails with ClassCastException.
 */
val Activity.termsField: TextView get() = findViewById(R.id.termsField)
val Activity.introPager: ViewPager get() = findViewById(R.id.introPager)
val Activity.introPagerIndicator: TfsdkuiScrollingPagerIndicator get() = findViewById(R.id.introPagerIndicator)
val Activity.proceedToLogin: View get() = findViewById(R.id.proceedToLogin)
/**
 * This is typed as the library's ScalableVideoView, so the layout must declare that class, or a
 * subclass, for this id.
 */
val Activity.videoContainer: ScalableVideoView get() = findViewById(R.id.videoContainer)
