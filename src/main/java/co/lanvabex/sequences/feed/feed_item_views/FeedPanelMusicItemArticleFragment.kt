/*
 * Shows the article text of one music panel content item. createInstance turns the
 * PanelContentMusic into JSON with RESTManager's Gson serializers and stores it in the arguments.
 * onCreateView reads it back with the matching deserializers before inflating. onViewCreated then
 * gets the activity-scoped FeedViewModel and fills the text view, so musicContent must already be
 * set when initializeViews runs.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import co.lanvabex.R
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.sequences.feed.FeedViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [FeedPanelMusicItemArticleFragment.createInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FeedPanelMusicItemArticleFragment : Fragment()
{
    //region Variables
    private lateinit var viewModel: FeedViewModel
    /**
     * Assigned only when the arguments hold the JSON string; reading it otherwise throws an
     * uninitialized-property error.
     */
    private lateinit var musicContent: PanelContentMusic
    //endregion

    //region Fragment Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        this.arguments?.getString(FeedPanelMusicItemArticleFragment.argKeyMusicContentItem)?.let { contentString ->

            val deserializeType = PanelContentMusic::class.java
            // Gson rebuilds a new PanelContentMusic object from the stored JSON, not the instance
            // passed to createInstance.
            this.musicContent = RESTManager.instance.generateGsonDeserializers().fromJson(contentString, deserializeType)
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feed_item_panel_music_option_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity lets fragments of the same activity share one FeedViewModel
        // instance.
        this.viewModel = ViewModelProviders.of(
            this.activity!!,
            ContextLifecycleViewModelFactory(this.context!!, this.viewLifecycleOwner))[FeedViewModel::class.java]

        this.initializeViews()
    }
    //endregion

    //region Field Methods
    private fun initializeViews()
    {
        // view is non-null here because initializeViews runs from onViewCreated, after
        // onCreateView returned the inflated layout.
        this.view!!.findViewById<TextView>(R.id.contentArticle)
            .apply {
                this.text = musicContent.article
            }
    }
    //endregion

    companion object
    {
        // The same key is used for writing in createInstance and for reading in onCreateView.
        const val argKeyMusicContentItem = "argKeyMusicContentItem"

        fun createInstance(contentMusic: PanelContentMusic): FeedPanelMusicItemArticleFragment
        {
            val instance = FeedPanelMusicItemArticleFragment()
            instance.arguments = Bundle().apply {
                val serializedData = RESTManager.instance.generateGsonSerializers().toJson(contentMusic).toString()
                this.putString(FeedPanelMusicItemArticleFragment.argKeyMusicContentItem, serializedData)
            }

            return instance
        }
    }
}
