// View accessors of layout activity_main, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.lanvabex.R

/**
 * Each getter searches the view tree again on every read, so keep the result in a local when it is
 * used repeatedly.
 */
val Activity.containerLayout: ConstraintLayout get() = findViewById(R.id.containerLayout)
val Activity.viewContent: View get() = findViewById(R.id.viewContent)
val Activity.playerToggleCheckbox: ImageView get() = findViewById(R.id.playerToggleCheckbox)
val Activity.playerToggleTutorial: ConstraintLayout get() = findViewById(R.id.playerToggleTutorial)
/**
 * This looks up a fragment by its id in the support fragment manager, and the !! throws
 * NullPointerException when no fragment is registered under that id.
 */
val FragmentActivity.playerFragment: Fragment get() = supportFragmentManager.findFragmentById(R.id.playerFragment)!!
