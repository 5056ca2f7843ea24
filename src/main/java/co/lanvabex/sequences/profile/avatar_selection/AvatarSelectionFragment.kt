/*
 * Lets the user pick an avatar image through three source buttons that drive the pages of a
 * ViewPager, shows the chosen image as a round preview, and returns its path through
 * resultDelegate when the finish button is tapped. The current path lives in
 * viewModel.selectedImagePath: it is seeded from the arguments and by camera captures, and the
 * view model is handed to the pager pages. A Glide subscription renders the path, and the finish
 * button reads it. Each button's numeric tag is both a pager position and an AvatarSourceType
 * code, and refreshSelectedSource restyles the buttons and relays out the pager on every page
 * change. viewModel must be created before the arguments or restored pages touch it, and the views
 * must be found before the pager is wired.
 */
package co.lanvabex.sequences.profile.avatar_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.views.camera_view.CameraView
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarSelectionFragment : RoutingFragment(),
                                CameraView.CameraViewCaptureDelegate {

    companion object : RoutingScreenFactory {
        override var queryFormat : String? = "keySelectedAvatarPath=%s"
        override var urlHost : String = "avatarSelect"
        override var screenClass : Class<*> =  AvatarSelectionFragment::class.java
        override var fragmentContainerId : Int? = null
        override var arguments : MutableList<Bundle>? = null

        const val keySelectedAvatarPath : String = "keySelectedAvatarPath"

        /**
         * Builds a fresh fragment and stores the routed bundle as its arguments, where
         * initializeFromArguments reads keySelectedAvatarPath.
         */
        override fun createInstance(argumentPath: Bundle?) =
            AvatarSelectionFragment().apply {
                arguments = argumentPath
        }

        /**
         * A null path becomes an empty string before encoding, so the query is always queryFormat
         * with %s replaced by the encoded path, appended to getUrlBase() after "?".
         */
        fun getInitializationUrl(selectedAvatarPath : String?) : String {
            return getUrlBase() + "?" + queryFormat!!.format(selectedAvatarPath.orEmpty().toBase64UrlEncoded())
        }
    }

    enum class AvatarSourceType(val type: String) {
        NONE("-1"),
        AVATARS("0"),
        CAMERA("1"),
        GALLERY("2");
        companion object {
            /**
             * Any code not listed maps to NONE. For example, "5" gives NONE, which sets no button
             * icon and takes the non-camera layout branch.
             */
            fun fromType(type: String) = values().find { it.type == type } ?: NONE
        }
    }

    private lateinit var selectionMethodAdapter: AvatarSelectionPagerAdapter
    private lateinit var selectionMethodPager : ViewPager
    private lateinit var sourceOptionButtons : List<TextView>
    private lateinit var viewModel : AvatarSelectionViewModel

    private lateinit var loaderTakingPicture : LoaderDialog
    /**
     * This composite holds the button click, finish and preview subscriptions. It is cleared, not
     * disposed, in onDestroyView, so a recreated view can add new subscriptions to it.
     */
    private val disposableSubcription = CompositeDisposable()

    override fun initializeFromArguments() {
        // A missing key gives null, which is pushed as an empty string, so the preview falls back
        // to the placeholder drawable.
        val selectedAvatarPath : String? = arguments?.getString(keySelectedAvatarPath)
        viewModel.selectedImagePath.onNext(selectedAvatarPath.orEmpty())
    }

    /**
     * Runs on the main thread before touching the dialog. The loader shown in onTakePicture is
     * closed either here or in onPictureTaken.
     */
    override fun onCaptureFailed() {
        GlobalScope.launch(Dispatchers.Main) {
            loaderTakingPicture.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because initializeFromArguments and the restored pages
        // below both read it, and the lateinit field would throw if it were read before
        // assignment.
        viewModel = AvatarSelectionViewModel(context!!)
        super.onCreate(savedInstanceState)
        // pages the system restored (after a configuration change) were not made by the pager adapter: they get it here
        childFragmentManager.fragments.forEach {
            (it as? AvatarSourceGalleryFragment)?.viewModel = viewModel
            (it as? AvatarSourcePresetsFragment)?.viewModel = viewModel
            (it as? AvatarSourceCameraFragment)?.viewModel = viewModel
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_avatar_selection, container, false)
    }

    override fun onDestroyView() {
        disposableSubcription.clear()
        super.onDestroyView()
    }

    override fun onPictureTaken(picturePath: String) {
        GlobalScope.launch(Dispatchers.Main) {
            loaderTakingPicture.dismiss()

            // Clear the preview, then show the captured picture and switch to the presets page
            viewModel.selectedImagePath.onNext("")
            // The pauses give the empty value time to reach the preview before the new path
            // arrives. They also give the new image time to show before the pager animates to the
            // presets page.
            delay(100)
            viewModel.selectedImagePath.onNext(picturePath)
            delay(300)
            selectionMethodPager.setCurrentItem(AvatarSelectionPagerAdapter.AvatarSelectionSourceType.AVATAR_SOURCE_TYPE_PRESETS.position, true)
        }
    }

    override fun onTakePicture() {
        GlobalScope.launch(Dispatchers.Main) {
            loaderTakingPicture.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The buttons are collected in gallery, camera, presets order, but the order is irrelevant
        // because every lookup goes through each button's tag.
        loaderTakingPicture = LoaderDialog(context!!)
        selectionMethodPager = view.findViewById(R.id.selectionMethodPager)
        sourceOptionButtons = listOf(
            requireView().findViewById(R.id.sourceGallery),
            requireView().findViewById(R.id.sourceCamera),
            requireView().findViewById(R.id.sourcePresetAvatars)
        )
        // Views are wired before the pager so that the preview subscription exists when
        // refreshSelectedSource first shows or hides it.
        initializeViews(view)
        initializeSelectionMethodPager()
    }

    private fun initializeSelectionMethodPager() {
        selectionMethodAdapter = AvatarSelectionPagerAdapter(childFragmentManager, viewModel, this)
        // Keeps up to three pages on each side of the current one alive, so switching sources does
        // not tear down and rebuild a page.
        selectionMethodPager.offscreenPageLimit = 3
        selectionMethodPager.adapter = selectionMethodAdapter
        selectionMethodPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageSelected(position: Int) {
                // The button highlight and the layout follow the pager, whether a swipe or a
                // button tap caused the change.
                refreshSelectedSource()
            }
        })

        sourceOptionButtons.forEach { sourceOption ->
            disposableSubcription += sourceOption.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The tag must parse as an integer, or this throws. A tag of "1" selects page
                    // 1, which refreshSelectedSource then treats as CAMERA.
                    val selectedOptionIndex = sourceOption.tag.toString().toInt()
                    selectionMethodPager.setCurrentItem(selectedOptionIndex, true)
                }
        }

        // Sets the initial highlight and layout for the page the pager starts on.
        refreshSelectedSource()
    }

    private fun initializeViews(view: View) {
        val finishAvatarSelection = requireView().findViewById<TextView>(R.id.finishAvatarSelection)
        disposableSubcription += finishAvatarSelection.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val outputBundle = Bundle().apply {
                    // The value can be null if nothing was ever pushed. The cast keeps that null,
                    // so the receiver may get a null path.
                    putString(keySelectedAvatarPath, viewModel.selectedImagePath.value as String?)
                }
                resultDelegate?.invoke(outputBundle)
            }

        // Each emission reloads the preview. An empty string loads avatar_placeholder, and any
        // other value loads the path, cropped to a circle. The memory cache is skipped, so every
        // emission decodes the image again.
        disposableSubcription += viewModel.selectedImagePath
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val selectedImagePath = viewModel.selectedImagePath.value as String?

                context?.let { context ->
                    GlideApp.with(context)
                        .load((if (it.isEmpty()) R.drawable.avatar_placeholder else it))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .into(requireView().findViewById<ImageView>(R.id.selectedAvatar))
                }
            }
    }

    private fun refreshSelectedSource() {
        // Dispatchers.Main posts the block rather than running it inline, so it reads the pager's
        // currentItem after the current main-thread work finishes.
        GlobalScope.launch(Dispatchers.Main) {
            sourceOptionButtons.forEach {
                // A button is selected only when its tag equals the current page index. Exactly
                // one button matches when the tags are distinct and the page count equals the
                // button count.
                it.isSelected = it.tag.toString().toInt() == selectionMethodPager.currentItem

                if (it.isSelected) {
                    // The layout change runs only for the selected button, so each refresh applies
                    // one ConstraintSet.
                    when (AvatarSourceType.fromType(it.tag.toString())) {
                        AvatarSourceType.CAMERA -> {
                            ConstraintSet().apply {
                                clone(requireView().findViewById<ConstraintLayout>(R.id.fragmentContent))
                                // For the camera page, the pager's top constraint is removed and
                                // the pager is forced square by width. The finish button and the
                                // preview are hidden, so no path can be returned from this page.
                                clear(selectionMethodPager.id, ConstraintSet.TOP)
                                setDimensionRatio(selectionMethodPager.id, "W,1:1")
                                applyTo(requireView().findViewById<ConstraintLayout>(R.id.fragmentContent))
                            }
                            requireView().findViewById<TextView>(R.id.finishAvatarSelection).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.selectedAvatar).visibility = View.GONE
                        }
                        else -> {
                            ConstraintSet().apply {
                                clone(requireView().findViewById<ConstraintLayout>(R.id.fragmentContent))
                                // Every other page reattaches the pager below the source options
                                // and removes the square ratio. This reverses the camera layout
                                // and shows the finish button and preview again.
                                connect(selectionMethodPager.id, ConstraintSet.TOP, R.id.avatarSelectionSourceOptions, ConstraintSet.BOTTOM)
                                setDimensionRatio(selectionMethodPager.id, "")
                                applyTo(requireView().findViewById<ConstraintLayout>(R.id.fragmentContent))
                            }
                            requireView().findViewById<TextView>(R.id.finishAvatarSelection).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.selectedAvatar).visibility = View.VISIBLE
                        }
                    }
                }

                // Sets every button's top icon according to its own selection state. NONE leaves
                // the icon unchanged.
                when(AvatarSourceType.fromType(it.tag.toString())) {
                    AvatarSourceType.AVATARS -> it.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        if (it.isSelected) R.drawable.avatar_selection_source_avatars_selected else R.drawable.avatar_selection_source_avatars,
                        0,
                        0
                    )
                    AvatarSourceType.CAMERA -> it.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        if (it.isSelected) R.drawable.avatar_selection_source_camera_selected else R.drawable.avatar_selection_source_camera,
                        0,
                        0
                    )
                    AvatarSourceType.GALLERY -> it.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        if (it.isSelected) R.drawable.avatar_selection_source_gallery_selected else R.drawable.avatar_selection_source_gallery,
                        0,
                        0
                    )
                    else -> { }
                }
            }
        }
    }
}
