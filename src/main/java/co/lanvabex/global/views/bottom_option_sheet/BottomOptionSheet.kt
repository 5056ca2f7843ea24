/*
 * A bottom sheet dialog with an optional header (title, description, image) above a vertical list
 * of tappable actions and a cancel button. Callers configure it through the setters and addAction
 * before showing it. initializeViews reads the header fields once, when the view is created, so
 * changing them while the sheet is open does nothing. Actions still appear, because the adapter is
 * notified on every add. Each action's delegate is wrapped so that the sheet can dismiss itself
 * after the delegate runs.
 */
package co.lanvabex.global.views.bottom_option_sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomOptionSheet : BottomSheetDialogFragment() {

    //region Variables


    private var sheetTitleText: String? = null
    private var sheetDescriptionText: String? = null

    @DrawableRes
    private var sheetHeaderImageResource: Int? = null
    /**
     * Used only when no header image resource is set. The JvmName keeps this setter from clashing
     * with the setSheetHeaderImageUrl function, which has the same JVM signature.
     */
    @set:JvmName("assignSheetHeaderImageUrl") var sheetHeaderImageUrl: String? = null
    /**
     * Read when an action is tapped, not when it is added, so changing it later affects every
     * action already added.
     */
    var autoDismissOnSelect: Boolean = true
    // property forms of setSheetTitle / setSheetDescription (callers assign them)
    var sheetTitle: String? get() = sheetTitleText
        /**
         * The JvmName is required because a plain setter would compile to the same JVM signature
         * as setSheetTitle(String?). The same applies to sheetDescription below.
         */
        @JvmName("assignSheetTitle") set(value) { sheetTitleText = value }
    var sheetDescription: String? get() = sheetDescriptionText
        @JvmName("assignSheetDescription") set(value) { sheetDescriptionText = value }

    // attached to the recycler in initializeViews
    private val optionsAdapter = BottomOptionSheetAdapter()


    //endregion


    //region Lifecycle


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the transparent theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
        // a sheet the system restored has lost its texts and actions (they aren't saved), so it closes
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_option_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // initialize Views that we would need
        initializeViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion


    //region Initializing Views


    private fun initializeViews() {

        // set up the recycler and its adapter
        requireView().findViewById<RecyclerView>(R.id.optionsRecycler).apply {
            // Actions are laid out top to bottom in the order addAction was called.
            this.layoutManager = LinearLayoutManager(this@BottomOptionSheet.context, LinearLayoutManager.VERTICAL, false)
            this.adapter = optionsAdapter
            this.scrollTo(0, 0)
        }

        // set the Title & Descr Text
        requireView().findViewById<TextView>(R.id.sheetTitle).let { sheetTitle ->
            sheetTitle.text = this.sheetTitleText
            // Null and "" are treated the same: either one hides the title row.
            sheetTitle.visibility = if (this.sheetTitleText.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.sheetDescription).let { sheetDescription ->
            sheetDescription.text = this.sheetDescriptionText
            sheetDescription.visibility = if (this.sheetDescriptionText.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        }

        // Hide the entire header if we have no Title && No Description
        if (requireView().findViewById<TextView>(R.id.sheetTitle).visibility == View.GONE && requireView().findViewById<TextView>(R.id.sheetDescription).visibility == View.GONE) {
            // The header container is hidden only when both texts are hidden. A sheet with just an
            // image and no texts therefore loses its header.
            requireView().findViewById<ConstraintLayout>(R.id.sheetHeader).visibility = View.GONE
        }

        // set Header image if we have one set in the variable
        if (sheetHeaderImageResource != null) {
            // A resource id takes precedence: if both a resource and a URL are set, the URL is
            // ignored.
            requireView().findViewById<ImageView>(R.id.sheetHeaderImage).apply {
                this.setImageResource(this@BottomOptionSheet.sheetHeaderImageResource ?: 0)
                // A set but zero resource clears the image and hides the view. For example,
                // setSheetHeaderImageResource(0) gives setImageResource(0) and then GONE.
                this.visibility = if (this@BottomOptionSheet.sheetHeaderImageResource ?: 0 == 0) View.GONE else View.VISIBLE
            }
        }
        // set Header image if we have one set in the variable
        else if (sheetHeaderImageUrl != null) {
            requireView().findViewById<ImageView>(R.id.sheetHeaderImage).apply {
                this.visibility = View.VISIBLE
                // Loaded with no disk cache, so each time the sheet opens the image is fetched
                // again. The placeholder shows in the meantime. The corner radius is 10dp
                // converted to pixels: at density 2.0 it becomes 20 px, applied after the center
                // crop.
                GlideApp
                    .with(this@BottomOptionSheet.context!!)
                    .load(sheetHeaderImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                    .apply(
                        RequestOptions().transform(CenterCrop(), RoundedCorners((10 * this@BottomOptionSheet.resources.displayMetrics.density).toInt()))
                    )
                    .into(requireView().findViewById<ImageView>(R.id.sheetHeaderImage))
            }
        }
        // or just hide image view
        else {
            requireView().findViewById<ImageView>(R.id.sheetHeaderImage).apply {
                this.visibility = View.GONE
            }
        }

        // handle Cancel button
        requireView().findViewById<TextView>(R.id.cancelAction).setOnClickListener {
            // Cancel only dismisses; no action delegate runs.
            dismiss()
        }
    }

    //endregion


    //region Functions

    fun setSheetHeaderImageResource(@DrawableRes sheetHeaderImageRes: Int?) {
        this.sheetHeaderImageResource = sheetHeaderImageRes
    }

    fun setSheetHeaderImageUrl(sheetHeaderImageUrl: String? = null) {
        this.sheetHeaderImageUrl = sheetHeaderImageUrl
    }

    fun setSheetTitle(title: String?) {
        sheetTitleText = title
    }

    fun setSheetDescription(text: String?) {
        sheetDescriptionText = text
    }

    fun addAction(
        actionText: String,
        @DrawableRes actionImageResourceId: Int = 0,
        actionDelegate: (() -> Unit)? = null) {
        // The caller's delegate runs first, then the sheet may dismiss. A null delegate still
        // dismisses when autoDismissOnSelect is true. The default icon of 0 means no icon is
        // shown.
        optionsAdapter.addAction(BottomOptionSheetAction(actionImageResourceId, actionText) {
            actionDelegate?.invoke()
            if (autoDismissOnSelect) {
                dismiss()
            }
        })
    }

    companion object {
        const val BOTTOM_OPTION_SHEET_TAG = "BOTTOM_OPTION_SHEET_TAG"
    }


    //endregion

    //region Adapter


    data class BottomOptionSheetAction(
        var actionImageResourceId: Int = 0,
        var actionText: String,
        var actionDelegate: (() -> Unit)? = null
    )

    /**
     * Holds the wrapped actions in insertion order and feeds them to the recycler set up in
     * initializeViews.
     */
    inner class BottomOptionSheetAdapter : RecyclerView.Adapter<BottomOptionSheetAdapter.BottomOptionSheetActionViewHolder>() {
        private val actionList = mutableListOf<BottomOptionSheetAction>()

        override fun getItemCount(): Int {
            return actionList.count()
        }

        override fun onBindViewHolder(holder: BottomOptionSheetActionViewHolder, position: Int) {
            holder.bind(actionList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomOptionSheetActionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_bottom_option_sheet_item_action, parent, false)
            return BottomOptionSheetActionViewHolder(view)
        }

        fun addAction(action: BottomOptionSheetAction) {
            actionList.add(action)

            // Rebinds every row, so an action added while the sheet is visible appears
            // immediately.
            notifyDataSetChanged()
        }

        fun clearActions() {
            actionList.clear()

            notifyDataSetChanged()
        }

        /**
         * Inner so that its click listener can read the adapter's actionList directly.
         */
        inner class BottomOptionSheetActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val actionImage: ImageView = view.findViewById(R.id.actionImage)
            private val actionText: TextView = view.findViewById(R.id.actionText)

            init {
                // Registered once per holder rather than in bind. At click time the action is
                // looked up by the holder's current position, so a recycled holder fires the
                // delegate of the row it now shows.
                itemView.setOnClickListener {
                    // The delegate here is the wrapper built in addAction, so a tap also applies
                    // the auto-dismiss rule.
                    actionList[adapterPosition].actionDelegate?.invoke()
                }
            }

            fun bind(action: BottomOptionSheetAction) {
                // Only a positive id shows an icon; 0 or a negative value hides it. The else
                // branch is needed because a recycled holder may still show an earlier row's icon.
                if (action.actionImageResourceId > 0) {
                    actionImage.apply {
                        this.visibility = View.VISIBLE
                        this.setImageResource(action.actionImageResourceId)
                    }
                }
                else {
                    actionImage.visibility = View.GONE
                }

                actionText.text = action.actionText
            }
        }

    }

    //endregion
}
