/*
 * Shows a bottom sheet dialog with an optional title and description above a child fragment placed
 * in its content container. Callers set the fields through the chainable setters before showing
 * it. onViewCreated hides whichever text is null or empty and adds the child fragment only on a
 * fresh creation. createWithType builds the playlist-add variant from a Track. Half a second after
 * the view is created, the sheet scrolls its content back to the top.
 */
package co.lanvabex.global.views.bottom_fragment_sheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import co.lanvabex.R
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.models.Track
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsSubFragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BottomFragmentSheet : BottomSheetDialogFragment() {

    enum class BottomFragmentContentType {
        PLAYLIST_ADD,
        CUSTOM
    }

    /**
     * This must be set before the first onViewCreated without saved state, or reading the lateinit
     * field there throws.
     */
    private lateinit var inlinedFragment: Fragment

    /**
     * These texts are plain fields, not arguments, so a sheet recreated from saved state has both
     * null and hides both views.
     */
    private var sheetTitleText: String? = null

    private var sheetDescriptionText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, before the dialog is built, so the transparent theme applies to
        // it.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_fragment_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.sheetTitle).text = sheetTitleText

        requireView().findViewById<TextView>(R.id.sheetTitle).visibility =
            if (sheetTitleText.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        requireView().findViewById<TextView>(R.id.sheetDescription).text = sheetDescriptionText

        requireView().findViewById<TextView>(R.id.sheetDescription).visibility =
            if (sheetDescriptionText.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // On restore the child fragment manager brings back the earlier child itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val transaction = childFragmentManager.beginTransaction()

            transaction.add(R.id.dialogContent, inlinedFragment)

            transaction.commit()
        }

        // Reset the scroll position once the sheet content has settled
        GlobalScope.launch(Dispatchers.Main) {
            // If the view is destroyed during this delay, view is null and the scroll is skipped.
            delay(500)
            this@BottomFragmentSheet.view?.findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout)
                ?.smoothScrollTo(0, 0)
        }
    }

    /**
     * Each setter returns this so calls can be chained, as createWithType does.
     */
    fun setInlinedFragment(fragment: Fragment): BottomFragmentSheet {

        this.inlinedFragment = fragment

        return this
    }

    fun setSheetTitle(title: String?): BottomFragmentSheet {

        this.sheetTitleText = title

        return this
    }

    fun setSheetDescription(description: String?): BottomFragmentSheet {

        this.sheetDescriptionText = description

        return this
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object {

        const val BOTTOM_FRAGMENT_SHEET_TAG = "BOTTOM_FRAGMENT_SHEET_TAG"

        /**
         * For example, PLAYLIST_ADD with a Track gives a sheet titled from the string resource and
         * described by the track's fullTrackName. Its child is
         * UserProfilePlaylistsSubFragment.createInstance(true, track). PLAYLIST_ADD with null or a
         * non-Track gives null, and so does CUSTOM.
         */
        fun createWithType(
            context: Context,
            contentType: BottomFragmentContentType,
            extraData: Any? = null
        ): BottomFragmentSheet? {

            return when (contentType) {
                BottomFragmentContentType.PLAYLIST_ADD -> {
                    // The is check smart-casts extraData, so fullTrackName can be read without a
                    // cast.
                    if (extraData is Track) {
                        BottomFragmentSheet()
                            .setSheetTitle(context.getString(R.string.playlist_add_track_title))
                            .setSheetDescription(extraData.fullTrackName)
                            .setInlinedFragment(
                                UserProfilePlaylistsSubFragment.createInstance(
                                    true,
                                    extraData
                                )
                            )
                    } else {
                        null
                    }
                }

                else -> null
            }
        }
    }
}
