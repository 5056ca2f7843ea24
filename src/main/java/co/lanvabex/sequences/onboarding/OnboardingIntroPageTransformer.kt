package co.lanvabex.sequences.onboarding

import android.view.View
import androidx.viewpager.widget.ViewPager
import co.lanvabex.R

class OnboardingIntroPageTransformer : ViewPager.PageTransformer {
	var titleViews: HashMap<Int, View> = HashMap()
	var descriptionViews: HashMap<Int, View> = HashMap()

	override fun transformPage(page: View, position: Float) {
		page.setLayerType(View.LAYER_TYPE_NONE, null)

		val itemPosition = page.tag as Int
		val pageWidth = page.width

		val pageTranslation = pageWidth * position
		val absPosition = Math.abs(position)

		// Restrict rendering to only the necessary views

		if (absPosition >= 1 || position == 0f) {
			return
		}

		// Check if we're using a cached set of views, if not, add it to the cache

		val titleView = titleViews[itemPosition] ?: page.findViewById(R.id.pageTitle)
		val descriptionView = descriptionViews[itemPosition] ?: page.findViewById(R.id.pageDescription)

		titleViews[itemPosition] = titleView
		descriptionViews[itemPosition] = descriptionView

		// The alpha animation for the intro text

		titleView.alpha = 1 - 4 * absPosition
		descriptionView.alpha = 1 - 4 * absPosition

		// The translation animation to slide offset the intro text

		if (position <= 0) {
			titleView.translationX = pageTranslation * 2
			descriptionView.translationX = pageTranslation * 2
		} else {
			titleView.translationX = pageTranslation * 2
			descriptionView.translationX = pageTranslation * 2
		}
	}
}
