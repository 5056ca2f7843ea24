package co.lanvabex.sequences.profile.avatar_selection

import android.content.Context

import co.lanvabex.global.extensions.getExternalGalleryImagePaths
import co.lanvabex.managers.RESTManager

import io.reactivex.Observable as k
import io.reactivex.subjects.BehaviorSubject as a_2

class AvatarSelectionViewModel(val context: Context) {

	/////////////////////// Public Variables ///////////////////////

	var selectedImagePath = a_2.create<String>()

	/////////////////////// Public Methods ///////////////////////

	fun getAvailableGalleryImages(): k<List<String>> {

		// Build list of available images in the gallery
		return context.getExternalGalleryImagePaths(true)
	}

	fun getAvatarPresetImages(): k<List<String>> {

		// Build the list of preset avatars from the webservice
		return RESTManager.instance.getPresetAvatars().map { it.toMutableList() }.onErrorReturnItem(ArrayList()).map { imagePaths ->

			// Prepend an empty entry
			imagePaths.add(0, "")
			imagePaths
		}
	}
}
