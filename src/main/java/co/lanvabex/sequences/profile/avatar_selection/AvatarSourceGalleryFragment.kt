/*
 * Shows the device's gallery images as a four-column grid for picking an avatar. newInstance hands
 * the fragment its view model, and onCreateView builds the grid and adapter before calling
 * initializeGalleryData. That method subscribes to the view model's selected image path to redraw
 * the grid, then asks for storage permission and either loads gallery images into the adapter or
 * shows an error popup. Every subscription goes into one CompositeDisposable, which onDestroy
 * disposes.
 */
package co.lanvabex.sequences.profile.avatar_selection

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.managers.PermissionManager
import co.lanvabex.sequences.profile.avatar_selection.adapters.AvatarSourceGalleryAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AvatarSourceGalleryFragment : Fragment() {

    private lateinit var galleryRecycler: RecyclerView
    private lateinit var galleryAdapter: AvatarSourceGalleryAdapter
    /**
     * Must be assigned before onCreateView runs, because the adapter constructor and both
     * subscriptions read it there.
     */
    lateinit var viewModel: AvatarSelectionViewModel
    private val disposableSubscription = CompositeDisposable()

    /**
     * Both subscriptions call galleryAdapter, so this must only run after onCreateView has created
     * the adapter.
     */
    private fun initializeGalleryData() {
        // Register observer for when the selected image changes
        disposableSubscription.add(
            viewModel.selectedImagePath
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { galleryAdapter.notifyDataSetChanged() }
        )
        // Request permission for accessing gallery content on external storage if necessary
        if (context != null && activity != null) {
            // The callback's flag picks the branch: true starts the gallery image load, false
            // shows an error popup naming the EXTERNAL_STORAGE permission type.
            PermissionManager.instance.checkAndRequestPermission(
                activity!!,
                PermissionManager.PermissionType.EXTERNAL_STORAGE
            ) { flag ->
                when {
                    // Results arrive on the main thread before they touch the adapter, and each
                    // emitted list is added to the items already in the adapter.
                    flag -> // Permission granted, so retrieve the available gallery images from the device
                        disposableSubscription.add(
                            viewModel.getAvailableGalleryImages()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { imageEntries ->
                                    galleryAdapter.addItems(*imageEntries.toTypedArray())
                                }
                        )
                    else -> PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                        .setTitle(getString(R.string.popup_title_permission_error))
                        .setBody(
                            String.format(
                                getString(R.string.popup_body_permission_error),
                                PermissionManager.PermissionType.EXTERNAL_STORAGE.name
                            )
                        )
                        .setDismissButton(getString(R.string.ok), null)
                        .build(context!!)
                        .show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_avatar_selection_gallery, container, false)

        // Get the current device metrics for the adapter and the bottom padding
        val displayMetrics = DisplayMetrics()
        activity?.apply {
            windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        // Construct the recycler portion to display the list of available gallery images
        this.galleryRecycler = view.findViewById(R.id.galleryImagesRecycler)
        this.galleryAdapter = AvatarSourceGalleryAdapter(context!!, displayMetrics, viewModel)
        this.galleryRecycler.adapter = this.galleryAdapter
        val manager = GridLayoutManager(context!!, 4)
        // Every position takes one of the four spans, so each row holds four images.
        manager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = 1
        })
        // Converts 80 dp to pixels using the display density, so a density of 2.0 gives 160 px of
        // bottom padding.
        this.galleryRecycler.setPadding(0, 0, 0, (80 * displayMetrics.density).toInt())
        this.galleryRecycler.clipToPadding = false // Lets the list scroll over the bottom padding so the end of the list stays reachable

        // Attach the grid layout manager
        this.galleryRecycler.layoutManager = manager

        this.initializeGalleryData()

        return view
    }

    /**
     * Disposing here ends the selection observer and any gallery load still running, so their
     * callbacks stop touching the adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.disposableSubscription.dispose()
    }

    companion object {
        /**
         * The arguments bundle stays empty and the view model is only set on the instance, so a
         * fragment built without this method has no view model.
         */
        fun newInstance(viewModel: AvatarSelectionViewModel): AvatarSourceGalleryFragment {
            val args = Bundle()
            val fragment = AvatarSourceGalleryFragment()
            fragment.viewModel = viewModel
            fragment.arguments = args
            return fragment
        }
    }
}
