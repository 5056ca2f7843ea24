/*
 * Supplies a view pager with three avatar-source pages (presets, camera, gallery), all built once
 * at construction around one shared view model. The enum positions key the fragment map and equal
 * page indices, and the init block hands the capture delegate to the camera fragment after the map
 * exists.
 */
package co.lanvabex.sequences.profile.avatar_selection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import co.lanvabex.global.views.camera_view.CameraView

class AvatarSelectionPagerAdapter(
		fragmentManager: FragmentManager,
		val viewModel: AvatarSelectionViewModel,
		val captureDelegate: CameraView.CameraViewCaptureDelegate?) : FragmentPagerAdapter(fragmentManager) {

	/////////////////////// Public Static Variables ///////////////////////

	enum class AvatarSelectionSourceType(var position: Int) {
		AVATAR_SOURCE_TYPE_PRESETS(0),
		AVATAR_SOURCE_TYPE_CAMERA(1),
		AVATAR_SOURCE_TYPE_GALLERY(2)
	}

	/////////////////////// Private Variables ///////////////////////

	private val fragmentMap: Map<Int, Fragment> = mapOf(
			AvatarSelectionSourceType.AVATAR_SOURCE_TYPE_GALLERY.position to AvatarSourceGalleryFragment.newInstance(viewModel),
			AvatarSelectionSourceType.AVATAR_SOURCE_TYPE_PRESETS.position to AvatarSourcePresetsFragment.newInstance(viewModel),
			AvatarSelectionSourceType.AVATAR_SOURCE_TYPE_CAMERA.position to AvatarSourceCameraFragment.newInstance(viewModel)
	)

	/////////////////////// Overriding ///////////////////////

	override fun getCount(): Int {
		// Fixed at three to match the enum entries and map keys, so adding a source means changing
		// all three places.
		return 3
	}

	override fun getItem(position: Int): Fragment {
		// A position with no map entry, such as 3, gets a fresh gallery fragment instead of the
		// cached one.
		return fragmentMap[position] ?:
		return AvatarSourceGalleryFragment.newInstance(viewModel)
	}

	/////////////////////// Initialisers ///////////////////////

	init {
		(fragmentMap[AvatarSelectionSourceType.AVATAR_SOURCE_TYPE_CAMERA.position] as AvatarSourceCameraFragment).captureDelegate = captureDelegate
	}
}
