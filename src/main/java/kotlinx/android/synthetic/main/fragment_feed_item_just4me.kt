// View accessors of layout fragment_feed_item_just4me, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.fragment_feed_item_just4me

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R

/**
 * Each accessor takes the fragment's root view, whose !! throws NullPointerException before
 * onCreateView has returned or after onDestroyView, and then searches it by id on every call.
 */
val Fragment.coverGrid: ConstraintLayout get() = view!!.findViewById(R.id.coverGrid)
val Fragment.coverImage1: ImageView get() = view!!.findViewById(R.id.coverImage1)
val Fragment.coverImage2: ImageView get() = view!!.findViewById(R.id.coverImage2)
val Fragment.coverImage3: ImageView get() = view!!.findViewById(R.id.coverImage3)
val Fragment.dataContainer: ConstraintLayout get() = view!!.findViewById(R.id.dataContainer)
/**
 * These names match the View-receiver accessors of fragment_feed_item_top_tracks, and the receiver
 * type decides which one a call resolves to when both packages are imported.
 */
val Fragment.generatePlaylistButton: View get() = view!!.findViewById(R.id.generatePlaylistButton)
val Fragment.playlistMeta: TextView get() = view!!.findViewById(R.id.playlistMeta)
val Fragment.playlistTitle: TextView get() = view!!.findViewById(R.id.playlistTitle)
val Fragment.playlistTracksRecycler: RecyclerView get() = view!!.findViewById(R.id.playlistTracksRecycler)
val Fragment.postActionsContainer: View get() = view!!.findViewById(R.id.postActionsContainer)
val Fragment.shuffleAll: View get() = view!!.findViewById(R.id.shuffleAll)
