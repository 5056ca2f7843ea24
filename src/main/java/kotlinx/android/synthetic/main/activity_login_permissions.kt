// View accessors of layout activity_login_permissions, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_login_permissions

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.lanvabex.R
import com.garlator.tfsdkui.ui.custom.TfsdkuiScrollingPagerIndicator

/**
 * Each read runs findViewById again, with no caching, and casts to the declared type, so a view of
 * another class under this id throws ClassCastException at the getter.
 */
val Activity.permissionsPager: ViewPager get() = findViewById(R.id.permissionsPager)
val Activity.permissionsPagerIndicator: TfsdkuiScrollingPagerIndicator get() = findViewById(R.id.permissionsPagerIndicator)
val Activity.permissionSkip: TextView get() = findViewById(R.id.permissionSkip)
