package co.lanvabex.sequences.profile.avatar_selection

import android.content.Context

import co.lanvabex.global.extensions.getExternalGalleryImagePaths
import co.lanvabex.managers.RESTManager

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
class AvatarSelectionViewModel(val context: Context) {

	/////////////////////// Public Variables ///////////////////////

	var selectedImagePath = BehaviorSubject.create<String>()

	/////////////////////// Public Methods ///////////////////////

	fun getAvailableGalleryImages(): Observable<List<String>> {

		// Build list of available images in the gallery
		return context.getExternalGalleryImagePaths(true)
	}

	/**
	 * A failed request becomes an empty list, so the result always holds at least the prepended
	 * entry and presets start at index 1.
	 */
	fun getAvatarPresetImages(): Observable<List<String>> {

		// Build the list of preset avatars from the webservice
		return RESTManager.instance.getPresetAvatars().map { it.toMutableList() }.onErrorReturnItem(ArrayList()).map { imagePaths ->

			// Prepend an empty entry
			imagePaths.add(0, "")
			imagePaths
		}
	}
}
