/*
 * Supplies a view pager with one intro page per OnboardingIntroItem, building each page fragment
 * from the item at the pager's position.
 */
package co.lanvabex.sequences.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnboardingIntroAdapter(fragmentManager: FragmentManager, items: List<OnboardingIntroItem>) : FragmentPagerAdapter(fragmentManager) {
	data class OnboardingIntroItem(val imageName: String, val title: String, val description: String) {
		companion object {
			const val keyImageName = "keyImageName"
			const val keyTitle = "keyTitle"
			const val keyDescription = "keyDescription"
			const val keyItemPosition = "keyItemPosition"
		}
	}

	// Internal state

	var items: List<OnboardingIntroItem> = items

	// Pager adapter implementation

	override fun getCount(): Int {
		// The count is read from the current list on every call, so reassigning items changes the
		// page count once notifyDataSetChanged is called.
		return items.count()
	}

	override fun getItem(position: Int): Fragment {
		// The pager passes a position from 0 until getCount(); any other index throws
		// IndexOutOfBoundsException.
		return OnboardingIntroItemFragment.newInstance(position, items[position])
	}
}
