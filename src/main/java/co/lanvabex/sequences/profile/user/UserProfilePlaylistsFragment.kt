/*
 * Shows a user's playlists screen. The companion object builds the routing URL, carrying the user
 * id Base64-URL-encoded in the query, and creates instances with the given argument bundle.
 * initializeFromArguments must set selectedUserId before onViewCreated reads it, since it is
 * lateinit. onViewCreated gets the view model, points it at that user, sets up the nav bar, and
 * starts a main-thread job. After 500 ms the job hides the progress bar and puts the playlists
 * sub-fragment into the container. The job is cancelled in onDestroyView, and the disposable
 * container is disposed in onDestroy.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.lanvabex.R
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfilePlaylistsFragment: RoutingFragment() {
    companion object: RoutingScreenFactory {
        override var arguments: MutableList<Bundle>? = null
        override var screenClass: Class<*> = UserProfilePlaylistsFragment::class.java
        override var urlHost: String = "userPlaylists"
        override var queryFormat: String? = "$keyUserId=%s"
        override var fragmentContainerId: Int? = null

        const val keyUserId = "keyUserId"
        /**
         * With queryFormat "keyUserId=%s", a null userId and no current user encode an empty
         * string, so the URL still ends in "?keyUserId=" followed by that encoding.
         */
        fun getInitializationUrl(userId: String? = AppManager.instance.currentUserId) =
            "${getUrlBase()}?${String.format(queryFormat!!, (userId ?: "").toBase64UrlEncoded())}"

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val value = UserProfilePlaylistsFragment()
            value.arguments = argumentPath
            return value
        }
    }

    private lateinit var selectedUserId: String

    private val disposableSubscription = CompositeDisposable()

    private var showListJob: Job? = null

    private lateinit var viewModel: UserProfileViewModel

    private fun initializeNavbar() {
        requireView().findViewById<TextView>(R.id.navTitle).text = getString(R.string.playlists_nav_title)
        // Your own profile gets a fixed title. For another user the title waits for the view
        // model's user to be non-null, and uses the generic user string when the username is null.
        if (selectedUserId == AppManager.instance.currentUserId) {
            requireView().findViewById<TextView>(R.id.navTitle).text = getString(R.string.playlists_nav_title_my)
        } else {
            viewModel.user.observe(this, Observer {
                if (it != null)
                    requireView().findViewById<TextView>(R.id.navTitle).text =
                        String.format(getString(R.string.playlists_nav_title_other), it.username ?: getString(R.string.user))
            })
        }
        requireView().findViewById<ImageView>(R.id.navBack).setOnClickListener {
            AppRoutingManager.instance.backPressed()
        }
    }

    override fun initializeFromArguments() {
        // Falls back to the current user, then to an empty string, so selectedUserId is always
        // set.
        selectedUserId = arguments?.getString(keyUserId) ?: AppManager.instance.currentUserId ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_user_profile_playlists_container, container, false)

    override fun onDestroyView() {
        // The job runs in GlobalScope, not the fragment lifecycle, so cancelling it here keeps
        // requireView from running against a destroyed view.
        showListJob?.cancel()
        showListJob = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableSubscription.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(this.context!!, this)).get(
            UserProfileViewModel::class.java)
        viewModel.setProfileUser(selectedUserId)
        // Show the playlist list after a short delay, hiding the progress indicator
        showListJob?.cancel()
        showListJob = GlobalScope.launch(Main) {
            delay(500)
            requireView().findViewById<ProgressBar>(R.id.loadProgress).visibility = View.GONE
            // commitAllowingStateLoss lets the delayed commit go through even after the state has
            // been saved.
            childFragmentManager.beginTransaction().replace(R.id.subFragment, UserProfilePlaylistsSubFragment.createInstance(selectedUserId)).commitAllowingStateLoss()
        }
        // This must follow the viewModel assignment, because initializeNavbar observes
        // viewModel.user.
        initializeNavbar()
    }
}
