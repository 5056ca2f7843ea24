/*
 * Shows, in a vertical list, the emotion tags loaded for the track of one feed post. The post
 * arrives as a JSON string in the fragment arguments. onCreateView parses it and keeps the post
 * and its track. onViewCreated takes the FeedViewModel shared by the activity and builds the
 * adapter. initializeViews then subscribes to the tag stream and hands each emission to the
 * adapter. Its subscription is held in one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.FeedViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class FeedEmotionTagItemOtherTagsFragment : Fragment() {

    // Delegate
    interface FeedEmotionOtherTagsDelegate {
        fun userClicked(user: User)
        fun userChatClicked(user: User)
    }

    // Vars
    var delegate: FeedEmotionOtherTagsDelegate? = null
    private lateinit var viewModel: FeedViewModel
    private lateinit var emotionsAdapter: FeedEmotionTagItemOtherTagsAdapter
    private lateinit var feedPost: FeedPost
    private lateinit var selectedTrack: Track
    private val disposableSubscription = CompositeDisposable()

    companion object {
        const val argKeyPost = "argKeyPost"

        // The post is written with the REST manager's Gson serializers, so onCreateView must read
        // it back with the matching deserializers.
        fun createInstance(post: FeedPost) : FeedEmotionTagItemOtherTagsFragment {
            return FeedEmotionTagItemOtherTagsFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(argKeyPost, RESTManager.instance.generateGsonSerializers().toJson(post).toString())
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Retrieve data
        arguments?.getString(argKeyPost)?.let {
            // initializeViews reads both feedPost and selectedTrack, so they must be set here
            // first. selectedTrack is only assigned when the post's generated data holds a
            // non-null track.
            RESTManager.instance.generateGsonDeserializers().fromJson<FeedPost>(it, FeedPost::class.java).also { post ->
                feedPost = post
                (post.generatedData as TrackEmotion?)?.let { trackEmotion ->
                    selectedTrack = trackEmotion.track ?: return@let
                }
            }
        }

        // Inflate layout
        return inflater.inflate(R.layout.fragment_feed_item_emotion_tag_option_users, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear() disposes the tag subscription but keeps the container usable, so a view created
        // again for the same fragment instance can add a new one.
        disposableSubscription.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Retrieve viewModel
        viewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(FeedViewModel::class.java)

        // Set up layout
        emotionsAdapter = FeedEmotionTagItemOtherTagsAdapter(view.context, viewModel, viewLifecycleOwner)
        initializeViews(view)
        initializeListeners()
    }

    private fun initializeViews(view: View) {
        requireView().findViewById<RecyclerView>(R.id.otherUserTagsRecycler).also { postsRecycler ->
            postsRecycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
            postsRecycler.adapter = emotionsAdapter
            postsRecycler.isNestedScrollingEnabled = false
        }

        val trackId = selectedTrack.id
        // A post without a userId is queried with an empty string as the user id.
        val userId = feedPost.userId ?: ""
        // Each emission replaces the adapter's data on the main thread. An error is only printed,
        // and the list keeps whatever it last showed.
        disposableSubscription.add(
            viewModel.feelLikeViewModel
                .loadTrackEmotionTags(trackId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        emotionsAdapter.setData(it)
                    },
                    onError = {
                        it.printStackTrace()
                    }
                )
        )
    }

    private fun initializeListeners() {

    }
}
