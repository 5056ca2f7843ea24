/*
 * Shows one onboarding page, with the image, title and description of an intro item, which
 * newInstance packs into the arguments Bundle under OnboardingIntroItem's keys. onCreateView reads
 * them back and stores the pager position as the view's tag. OnboardingIntroPageTransformer casts
 * that tag to Int to key its cached views.
 */
package co.lanvabex.sequences.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.lanvabex.R

class OnboardingIntroItemFragment : Fragment() {
	companion object {
		fun newInstance(position: Int, item: OnboardingIntroAdapter.OnboardingIntroItem): OnboardingIntroItemFragment {
			val args = Bundle()

			args.putString(OnboardingIntroAdapter.OnboardingIntroItem.keyImageName, item.imageName)
			args.putString(OnboardingIntroAdapter.OnboardingIntroItem.keyTitle, item.title)
			args.putString(OnboardingIntroAdapter.OnboardingIntroItem.keyDescription, item.description)
			args.putInt(OnboardingIntroAdapter.OnboardingIntroItem.keyItemPosition, position)

			val fragment = OnboardingIntroItemFragment()
			fragment.arguments = args

			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// attachToRoot is false because the pager adds the returned view itself.
		val fragment = inflater.inflate(R.layout.fragment_onboarding_intro_page, container, false).apply {
			val pageImage = findViewById<ImageView>(R.id.pageImage)
			val pageTitle = findViewById<TextView>(R.id.pageTitle)
			val pageDescription = findViewById<TextView>(R.id.pageDescription)

			// Populate the view with the content from the arguments
			val arguments = this@OnboardingIntroItemFragment.arguments ?: Bundle()

			arguments.getString(OnboardingIntroAdapter.OnboardingIntroItem.keyImageName)?.let {
				// The drawable is looked up by name at runtime, so renaming it breaks this without
				// a compile error.
				pageImage.setImageResource(resources.getIdentifier(it, "drawable", context.packageName))
			}
			pageTitle.text = arguments.getString(OnboardingIntroAdapter.OnboardingIntroItem.keyTitle)
			pageDescription.text = arguments.getString(OnboardingIntroAdapter.OnboardingIntroItem.keyDescription)

			// Save the position of this item to the view tag
			tag = arguments.getInt(OnboardingIntroAdapter.OnboardingIntroItem.keyItemPosition)
		}

		return fragment
	}
}
