// View accessors of layout fragment_feed_item_top_tracks (View receiver), in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.fragment_feed_item_top_tracks.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup

/**
 * These extend any View and search only that view and its descendants, so they work on an inflated
 * item root whether or not it belongs to a fragment or is attached to a window.
 */
val View.itemCloseButton: View get() = findViewById(R.id.itemCloseButton)
val View.itemToTopButton: View get() = findViewById(R.id.itemToTopButton)
val View.postAction: View get() = findViewById(R.id.postAction)
/**
 * These are the app's own view classes: the layout must use exactly these classes, or subclasses,
 * for these ids, or the getter throws ClassCastException.
 */
val View.pullToDismiss: PullToDismissViewGroup get() = findViewById(R.id.pullToDismiss)
val View.cardContainer: CardView get() = findViewById(R.id.cardContainer)
val View.itemScrollLayout: CancellableNestedScrollView get() = findViewById(R.id.itemScrollLayout)
/**
 * From here on the ids match those of the fragment_feed_item_just4me accessors, but called on a
 * view these look only below that view, not at a fragment's root.
 */
val View.generatePlaylistButton: View get() = findViewById(R.id.generatePlaylistButton)
val View.shuffleAll: View get() = findViewById(R.id.shuffleAll)
val View.topTracksRecycler: RecyclerView get() = findViewById(R.id.topTracksRecycler)
val View.dataContainer: ConstraintLayout get() = findViewById(R.id.dataContainer)
val View.postActionsContainer: View get() = findViewById(R.id.postActionsContainer)
val View.coverGrid: ConstraintLayout get() = findViewById(R.id.coverGrid)
val View.coverImage1: ImageView get() = findViewById(R.id.coverImage1)
val View.coverImage2: ImageView get() = findViewById(R.id.coverImage2)
val View.coverImage3: ImageView get() = findViewById(R.id.coverImage3)
val View.playlistTitle: TextView get() = findViewById(R.id.playlistTitle)
val View.playlistMeta: TextView get() = findViewById(R.id.playlistMeta)
