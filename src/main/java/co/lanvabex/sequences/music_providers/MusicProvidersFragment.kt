/*
 * Shows a vertical list of music providers and lets the user sign in to or out of each one.
 * onCreateView builds the adapter with a selection delegate, and onViewCreated later creates the
 * loader dialog and attaches the adapter to the recycler, so the delegate relies on both having
 * run. Tapping a signed-in provider asks the user to confirm logout. Any other tap shows the
 * loader and starts the provider's login, whose callbacks hop to the main thread to dismiss the
 * loader and refresh the list. The companion object lets the router create this screen from its
 * URL host.
 */
package co.lanvabex.sequences.music_providers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicProvidersManager
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MusicProvidersFragment : RoutingFragment() {
    /**
     * The router calls createInstance with the route's bundle, which becomes the fragment's
     * arguments unchanged.
     */
    companion object : RoutingScreenFactory {
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val resultFragment = MusicProvidersFragment()

            resultFragment.arguments = argumentPath
            return resultFragment
        }

        override var urlHost: String = "musicProviders"
        override var screenClass: Class<*> = MusicProvidersFragment::class.java
        override var queryFormat: String? = null
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null

        /**
         * Callers navigate here with this value, which is whatever getUrlBase yields for the
         * musicProviders host.
         */
        fun getInitializationUrl(): String {
            return getUrlBase()
        }
    }

    /**
     * Assigned in onViewCreated, so any code that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var loadingProgressDialog: LoaderDialog
    internal lateinit var providersAdapter: MusicProvidersAdapter
    /**
     * Disposed in onDestroy, after which it cannot hold subscriptions.
     */
    private val disposableSubscription: CompositeDisposable = CompositeDisposable()

    private fun initializeNavbar() {
        // The view must already exist, which holds because this runs from onViewCreated.
        val view = this.view!!
        view.findViewById<TextView>(R.id.navTitle).text = getString(R.string.music_provider_select_nav_title)

        view.findViewById<ImageView>(R.id.navBack).setOnClickListener {
            AppRoutingManager.instance.backPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resultView = inflater.inflate(R.layout.fragment_music_providers, container, false)

        this.providersAdapter = MusicProvidersAdapter(resultView.context, object : MusicProvidersAdapter.MusicProviderSelectionDelegate {
            override fun musicProviderSelected(type: MusicProvidersManager.MusicProviderType) {
                // The lookup always asks for the premium variant, and a null result falls through
                // to the login branch.
                val providerManager = MusicProvidersManager.instance.getProviderByType(providerType = type, premium = true)

                // An authenticated provider gets a logout confirmation instead of a login, and the
                // return skips the login path entirely.
                if (providerManager != null && providerManager.isAuthenticated()) {
                    val customBuilder = PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION)
                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                        .setTitle(String.format(getString(R.string.popup_logout_provider_title), type.providerName))
                        .setBody(getString(R.string.popup_logout_provider_body))
                        .setCancelable(false)
                        .setDismissButton(getString(R.string.cancel), null)
                        .setActionButton(getString(R.string.yes)) {
                            // The provider is looked up again when the user confirms, so a null
                            // result skips logout but the list still refreshes.
                            MusicProvidersManager.instance.getProviderByType(providerType = type, premium = true)?.logoutFromProvider()
                            this@MusicProvidersFragment.providersAdapter.notifyDataSetChanged()
                        }
                        .build(resultView.context!!)

                    customBuilder.show()
                    return
                }

                this@MusicProvidersFragment.loadingProgressDialog.show()
                // The event is logged before the login attempt, so it counts attempts whatever
                // their outcome.
                AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.LOGIN_PROVIDER.addParam("type", type.providerName))

                val providerToLogIn = MusicProvidersManager.instance.getProviderByType(providerType = type, premium = true) ?: return
                // Requires the fragment to be attached to an activity, or the non-null assertion
                // throws.
                providerToLogIn.loginToProvider(this@MusicProvidersFragment.activity!!, object : MusicProvidersManager.PremiumProviderLoginResult {
                    override fun loginResultSuccess() {
                        // The login result may arrive off the main thread, so dialog and adapter
                        // changes are posted to Dispatchers.Main.
                        GlobalScope.launch(Dispatchers.Main) {
                            this@MusicProvidersFragment.loadingProgressDialog.dismiss()
                            this@MusicProvidersFragment.providersAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun loginResultError(error: String?) {
                        GlobalScope.launch(Dispatchers.Main) {
                            this@MusicProvidersFragment.loadingProgressDialog.dismiss()
                            // The loader is dismissed first; the popup is only built while the
                            // fragment is attached, since getString needs a context.
                            if (!this@MusicProvidersFragment.isAdded) return@launch
                            val popup = PopupDialog.PopupDialogBuilder()
                                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                .setTitle(getString(R.string.popup_title_login_error))
                                .setBody(error ?: getString(R.string.popup_body_login_error))
                                .setDismissButton(getString(R.string.ok), null)
                                .build(resultView.context!!)
                            popup.show()
                            this@MusicProvidersFragment.providersAdapter.notifyDataSetChanged()
                        }
                    }
                })
            }

            override fun musicProviderPlaylistsClicked(type: MusicProvidersManager.MusicProviderType) {
                // The same slide pair is used twice, once for entering and once for leaving,
                // giving the nested pair that the router expects.
                val animations = Pair(R.anim.slide_left, R.anim.slide_right)
                // The provider's id goes into the playlists screen URL, so that screen can tell
                // which provider to show.
                AppRoutingManager.instance.addSubfragmentToNavigationStack(MusicProviderPlaylistsFragment.getInitializationUrl(type.id),
                        animations to animations)
            }
        })

        return resultView
    }

    override fun onDestroy() {
        super.onDestroy()
        this.disposableSubscription.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.loadingProgressDialog = LoaderDialog(view.context)

        // The layout is vertical and not reversed, so items keep the adapter's order from top to
        // bottom.
        this.view!!.findViewById<RecyclerView>(R.id.providersRecycler).layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.providersRecycler).adapter = this.providersAdapter

        this.initializeNavbar()
    }

    override fun initializeFromArguments() {

    }
}
