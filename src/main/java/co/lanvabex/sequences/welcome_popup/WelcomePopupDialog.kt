/*
 * Shows a popup screen with an image, title, body and action label taken from a PanelContentPopup.
 * The companion builds this screen's route URL by turning the popup into JSON with the Gson
 * serializer and putting it, base64-url-encoded, into the keyPopupData query parameter.
 * initializeFromArguments reads the keyPopupData string from the arguments bundle and turns it
 * back into a PanelContentPopup with the Gson deserializer. onViewCreated makes the loader dialog,
 * gets the activity-scoped FeedPlaylistViewModel, fills the views and then wires the two click
 * handlers. If popupData was never set, the views keep their layout defaults but the buttons still
 * work.
 */
package co.lanvabex.sequences.welcome_popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.sequences.feed.view_models.FeedPlaylistViewModel
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import io.reactivex.disposables.CompositeDisposable
class WelcomePopupDialog : RoutingFragment() {
    companion object : RoutingScreenFactory {
        override var urlHost: String = "welcomePopup"
        override var arguments: MutableList<Bundle>? = null
        /**
         * The %s placeholder is filled by getInitializationUrl with the encoded JSON, giving
         * keyPopupData=<encoded JSON>.
         */
        override var queryFormat: String? = "$keyPopupData=%s"
        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> = WelcomePopupDialog::class.java
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val instance = WelcomePopupDialog()
            instance.arguments = argumentPath
            return instance
        }

        const val keyPopupData: String = "keyPopupData"

        /**
         * Returns getUrlBase() followed by ? and the formatted query, so the whole popup travels
         * inside the URL.
         */
        fun getInitializationUrl(popupData: PanelContentPopup): String {
            val stringifiedData = RESTManager.instance.generateGsonSerializers().toJson(popupData).toString()
            return "${getUrlBase()}?${String.format(queryFormat!!, stringifiedData.toBase64UrlEncoded())}"
        }
    }

    internal lateinit var playlistsViewModel: FeedPlaylistViewModel

    /**
     * Created in onViewCreated and dismissed by the action's completion handler once the playlist
     * result arrives.
     */
    internal lateinit var loadingProgressDialog: LoaderDialog

    /**
     * Stays uninitialized when the arguments carry no keyPopupData string, which
     * initializePopupData checks before reading it.
     */
    internal lateinit var popupData: PanelContentPopup

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_welcome_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingProgressDialog = LoaderDialog(view.context)

        // Scoping to the activity shares one FeedPlaylistViewModel with other screens of the same
        // activity; the !! calls throw if the fragment is detached.
        playlistsViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(FeedPlaylistViewModel::class.java)

        initializePopupData()
        initializePopupActions()
    }

    override fun initializeFromArguments() {
        if (arguments != null) {
            // A missing key yields null here, so the let block is skipped and popupData is left
            // unset.
            arguments?.getString(keyPopupData)?.let { popupDataJsonString ->
                popupData = RESTManager.instance.generateGsonDeserializers()
                    .fromJson(popupDataJsonString, PanelContentPopup::class.java)
            }
        }
    }

    override fun onDestroyView() {
        // clear() disposes current subscriptions but leaves the container usable if the view is
        // created again.
        disposableSubscription.clear()
        super.onDestroyView()
    }

    private fun initializePopupData() {
        // Guards against the lateinit field never being assigned, which would otherwise throw on
        // first read.
        if (::popupData.isInitialized) {
            val dm = context!!.resources.displayMetrics
            // The corner radius is 20 dp converted to pixels; at density 3.0 that is 60 px,
            // applied after the center crop.
            val requestOptions = com.bumptech.glide.request.RequestOptions().transform(CenterCrop(), RoundedCorners((20 * dm.density).toInt()))

            GlideApp.with(context!!)
                .load(popupData.imageUrl)
                .placeholder(R.drawable.gradient_gray_20dp)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .apply(requestOptions)
                .into(requireView().findViewById<ImageView>(R.id.popupImage))

            val popupTitle = requireView().findViewById<TextView>(R.id.popupTitle)
            popupTitle.text = popupData.title

            val popupDescription = requireView().findViewById<TextView>(R.id.popupDescription)
            popupDescription.text = popupData.body

            val popupAction = requireView().findViewById<TextView>(R.id.popupAction)
            popupAction.text = popupData.actionText
        }
    }

    private fun initializePopupActions() {
        requireView().findViewById<ImageView>(R.id.popupCloseButton).setOnClickListener {
            // Closing reports a null result to whoever registered resultDelegate.
            resultDelegate?.invoke(null)
        }

        // The action listener receives this fragment so it can reach its loader, view model and
        // resultDelegate.
        requireView().findViewById<TextView>(R.id.popupAction).setOnClickListener(WelcomePopupDialogInitializePopupActionsClosure2(this))
    }

    /**
     * Initialized at construction, so it already exists when onDestroyView clears it.
     */
    val disposableSubscription: CompositeDisposable = CompositeDisposable()
}
