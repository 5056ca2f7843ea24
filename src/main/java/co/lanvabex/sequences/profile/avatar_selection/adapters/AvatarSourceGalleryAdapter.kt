/*
 * Shows a list of image paths as square thumbnails and lets the user pick one. Paths are appended
 * through addItems, and each view holder loads its path with Glide. The selection indicator is
 * shown on a row when its path equals the view model's current selectedImagePath value. A tap
 * pushes the tapped path into selectedImagePath and rebinds every row, so rows whose path matches
 * show the indicator.
 */
package co.lanvabex.sequences.profile.avatar_selection.adapters

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.sequences.profile.avatar_selection.AvatarSelectionViewModel

class AvatarSourceGalleryAdapter(val context: Context,
                                 val displayMetrics: DisplayMetrics,
                                 val viewModel: AvatarSelectionViewModel)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items : MutableList<String> = mutableListOf()

    /**
     * Appends to the existing paths without clearing or removing duplicates, then rebinds all
     * rows.
     */
    fun addItems(vararg imagePaths : String) {
        items.addAll(imagePaths)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return AvatarGalleryItemType.AVATAR_GALLERY_ITEM_TYPE_ITEM.type
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if(viewHolder is GallerySourceItemViewHolder)
            viewHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(AvatarGalleryItemType.from(viewType)) {
            AvatarGalleryItemType.AVATAR_GALLERY_ITEM_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_source_gallery, parent, false)
                GallerySourceItemViewHolder(view)
            }
        }
    }

    inner class GallerySourceItemViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val galleryImage = view.findViewById<ImageView>(R.id.image)
        private val imageSelectionIndicator = view.findViewById<View>(R.id.imageSelectionIndicator)

        init {
            // A tile is a quarter of the display width, rounded; for example, 1080 px gives a 270
            // by 270 tile.
            val imageSize = Math.round(displayMetrics.widthPixels / 4.0).toInt()
            val layoutParams = ConstraintLayout.LayoutParams(imageSize, imageSize)
            itemView.layoutParams = layoutParams

            // Every row is rebound, not just the tapped one, so that the previously selected row
            // hides its indicator.
            itemView.setOnClickListener {
                viewModel.selectedImagePath.onNext(items[adapterPosition])
                notifyDataSetChanged()
            }
        }

        fun bind(imagePath : String) {
            // Paths are matched by string equality against the selected value read at bind time.
            imageSelectionIndicator.visibility = if(imagePath == viewModel.selectedImagePath.value) View.VISIBLE
                                                    else View.INVISIBLE

            GlideApp.with(context).load(imagePath).into(galleryImage)
        }
    }

    enum class AvatarGalleryItemType(var type : Int) {
        AVATAR_GALLERY_ITEM_TYPE_ITEM(0);

        companion object {
            /**
             * Any unknown view type falls back to the single item type, so onCreateViewHolder
             * always inflates a row.
             */
            fun from(findValue: Int) : AvatarGalleryItemType = AvatarGalleryItemType.values().firstOrNull { it.type == findValue } ?: AVATAR_GALLERY_ITEM_TYPE_ITEM
        }
    }
}
