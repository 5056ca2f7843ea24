/*
 * Runs the profile setup screen, where the user picks an avatar, username, first and last name and
 * gender. View events are bound with RxBinding and pushed into subjects on SetupProfileViewModel,
 * and the model's observables are drawn back onto the views on the main thread. Every subscription
 * goes into one CompositeDisposable, which is disposed in onDestroy. onCreate must set the layout
 * before initializeView runs, because each step after it looks up views by id. The companion
 * object registers the screen with the routing system under the host "setupProfile".
 */
package co.lanvabex.sequences.login.setup

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.UserGender

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class SetupProfileActivity : RoutingScreen() {
    /**
     * Built at field initialization with this activity. It is internal rather than private, so
     * other code in this module that is handed the activity can reach it.
     */
    internal val viewModel = SetupProfileViewModel(this)
    /**
     * Holds every Rx subscription made in initializeBindings. Disposing it once in onDestroy cuts
     * all of them together, so no callback touches views after the screen is gone.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * Filled in initializeView before refreshSelectedGender or any gender subscription reads it.
     * Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var genderOptions: List<ImageView>

    internal val loaderProfileSetupProgress = LoaderDialog(this)
    internal var retryDialog: PopupDialog? = null

    /**
     * Each binding has one of two directions: view events are written into view-model subjects, or
     * view-model streams are rendered onto views.
     */
    private fun initializeBindings() {
        disposableSubscription.add(
            viewModel.profileSetupProgress
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SetupProfileActivityInitializeBindingsClosure(this))
        )

        disposableSubscription.add(
            findViewById<ImageView>(R.id.setupAvatar)
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SetupProfileActivityInitializeBindingsClosure2(this))
        )

        findViewById<TextView>(R.id.editAvatar).setOnClickListener(
            SetupProfileActivityInitializeBindingsClosure3(
                this
            )
        )

        // An empty path means there is no avatar, so the placeholder drawable loads instead.
        // Combined with DiskCacheStrategy.ALL, skipping the memory cache means each emission is
        // decoded again from disk or source rather than reused from memory.
        disposableSubscription.add(
            viewModel.selectedAvatarPath
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { path ->
                    GlideApp.with(this)
                        .load(
                            if (path.isNotEmpty()) {
                                path
                            }
                            else {
                                R.drawable.avatar_placeholder
                            }
                        )
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .into(findViewById<ImageView>(R.id.setupAvatar))
                }
        )

        // RxBinding's textChanges emits the current text right away on subscribe, so the model
        // receives the starting value before any typing. There is no observeOn because the events
        // already arrive on the main thread.
        disposableSubscription.add(
            findViewById<EditText>(R.id.setupUsername)
                .textChanges()
                .subscribe { socialHandle ->
                    viewModel.usernameTypingPublishSubject
                        .onNext(socialHandle.toString())
                }
        )
        // Assigning the array replaces any input filters declared in the layout, leaving only this
        // one.
        findViewById<EditText>(R.id.setupUsername).filters = arrayOf(
            SetupProfileActivityInitializeBindingsClosure6()
        )

        disposableSubscription.add(
            findViewById<EditText>(R.id.setupFirstName)
                .textChanges()
                .subscribe { firstName ->
                    viewModel.firstNameTypingPublishSubject
                        .onNext(firstName.toString())
                }
        )

        disposableSubscription.add(
            findViewById<EditText>(R.id.setupLastName)
                .textChanges()
                .subscribe { firstName ->
                    viewModel.lastNameTypingPublishSubject
                        .onNext(firstName.toString())
                }
        )

        // The continue button is shown only while the model reports the whole profile as valid.
        // GONE also removes the button's space from the layout.
        disposableSubscription.add(
            viewModel.userProfileValid
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    findViewById<TextView>(R.id.setupProfileContinue)
                        .visibility = if (it) {
                        View.VISIBLE
                    }
                    else {
                        View.GONE
                    }
                }
        )

        // Redraws the username status whenever its validity or validation progress changes
        disposableSubscription.add(
            Observable.combineLatest(
                viewModel.usernameValidated
                    .observeOn(AndroidSchedulers.mainThread()),
                viewModel.usernameValidationInProgress
                    .observeOn(AndroidSchedulers.mainThread()),
                BiFunction<Boolean, Boolean, Boolean> { isUsernameValid, isValidationInProgress ->
                    refreshUsernameValidationState(
                        isUsernameValid,
                        isValidationInProgress
                    )
                    // combineLatest waits until both sources have emitted once, then re-runs this
                    // on each change. The returned value is a placeholder; the work is the side
                    // effect of redrawing.
                    true
                }
            ).subscribe()
        )

        // The check reads the field's text at emission time. When the field is empty, both the
        // icon and the background are cleared with resource 0 whatever isValid says, so an empty
        // name shows no error mark.
        disposableSubscription.add(
            viewModel.firstNameValidated
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isValid ->
                    if (findViewById<EditText>(R.id.setupFirstName).text.isEmpty()) {
                        findViewById<ImageView>(R.id.firstNameValidationStatus).setImageResource(
                            0
                        )
                        findViewById<ImageView>(R.id.firstNameValidationStatus).setBackgroundResource(
                            0
                        )
                    }
                    else {
                        findViewById<ImageView>(R.id.firstNameValidationStatus).setImageResource(
                            if (isValid) {
                                R.drawable.setup_profile_validation_icon_valid
                            }
                            else {
                                R.drawable.setup_profile_validation_icon_error
                            }
                        )

                        findViewById<ImageView>(R.id.firstNameValidationStatus).setBackgroundResource(
                            if (isValid) {
                                R.drawable.setup_profile_validation_background_valid
                            }
                            else {
                                R.drawable.setup_profile_validation_background_error
                            }
                        )
                    }
                }
        )

        // Uses the same rule as the first name: an empty field clears the marker, otherwise a
        // valid or error icon and background are shown.
        disposableSubscription.add(
            viewModel.lastNameValidated
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isValid ->
                    if (findViewById<EditText>(R.id.setupLastName).text.isEmpty()) {
                        findViewById<ImageView>(R.id.lastNameValidationStatus).setImageResource(
                            0
                        )
                        findViewById<ImageView>(R.id.lastNameValidationStatus).setBackgroundResource(
                            0
                        )
                    }
                    else {
                        findViewById<ImageView>(R.id.lastNameValidationStatus).setImageResource(
                            if (isValid) {
                                R.drawable.setup_profile_validation_icon_valid
                            }
                            else {
                                R.drawable.setup_profile_validation_icon_error
                            }
                        )

                        findViewById<ImageView>(R.id.lastNameValidationStatus).setBackgroundResource(
                            if (isValid) {
                                R.drawable.setup_profile_validation_background_valid
                            }
                            else {
                                R.drawable.setup_profile_validation_background_error
                            }
                        )
                    }
                }
        )

        // Each gender view writes one UserGender into profileGender. The profileGender
        // subscription below then redraws all three options.
        disposableSubscription.add(
            findViewById<ImageView>(R.id.setupGenderMale)
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel.profileGender.onNext(UserGender.MALE) }
        )

        disposableSubscription.add(
            findViewById<ImageView>(R.id.setupGenderFemale)
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel.profileGender.onNext(UserGender.FEMALE) }
        )

        disposableSubscription.add(
            findViewById<ImageView>(R.id.setupGenderUnknown)
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel.profileGender.onNext(UserGender.UNAVAILABLE) }
        )

        disposableSubscription.add(
            viewModel.profileGender
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshSelectedGender()
                }
        )

        disposableSubscription.add(
            findViewById<TextView>(R.id.setupProfileContinue)
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewModel.setupProfile() }
        )
    }

    /**
     * Prefills the form from the current user; nothing happens if there is none. setText fires
     * textChanges, so the model's name subjects receive these values too. A null profile field
     * gives empty text, and a null avatar becomes "", which loads the placeholder.
     */
    private fun initializeDynamicData() {
        AppManager.instance.currentUser?.let { user ->
            findViewById<EditText>(R.id.setupFirstName).setText(user.profile?.firstName)
            findViewById<EditText>(R.id.setupLastName).setText(user.profile?.lastName)
            viewModel.selectedAvatarPath.onNext(user.profile?.urlAvatarImage ?: "")
        }
    }

    /**
     * Order matters: gender views are collected first for refreshSelectedGender, and bindings are
     * made before prefilling so the prefilled values reach the model.
     */
    private fun initializeView() {
        genderOptions = listOf(
            findViewById(R.id.setupGenderMale),
            findViewById(R.id.setupGenderFemale),
            findViewById(R.id.setupGenderUnknown)
        )

        // The defaults (false, false) hide the progress bar and, with the username still empty,
        // clear the status marker before any validation has run.
        refreshUsernameValidationState()
        initializeBindings()
        initializeDynamicData()
        refreshSelectedGender()
    }

    /**
     * Compares each option's view tag with the gender value of profileGender's current selection
     * using equals. If nothing is selected yet, the comparison is against null. Unselected options
     * are drawn in greyscale with a saturation of 0. For example, after FEMALE is picked, the
     * female view shows full colour and the other two are grey.
     */
    private fun refreshSelectedGender() {
        for (option in genderOptions) {
            option.isSelected = option.tag == viewModel.profileGender.value?.gender

            if (option.isSelected) {
                option.colorFilter = null
            }
            else {
                val matrix = ColorMatrix().apply { setSaturation(0.0f) }
                option.colorFilter = ColorMatrixColorFilter(matrix)
            }
        }
    }

    /**
     * Covers three cases. While validation runs, the spinner shows and the marker is cleared. When
     * validation is idle and the field is empty, the marker is cleared. When validation is idle
     * and the field has text, a valid or error icon and background are shown. For example, if "ab"
     * is typed and the check finishes with false, the error icon appears and the spinner hides.
     */
    private fun refreshUsernameValidationState(
        isUsernameValid: Boolean = false,
        isValidationInProgress: Boolean = false
    ) {
        // INVISIBLE rather than GONE keeps the spinner's space, so nearby views don't shift while
        // validation toggles.
        findViewById<ProgressBar>(R.id.usernameValidationProgress).visibility =
            if (isValidationInProgress) {
                View.VISIBLE
            }
            else {
                View.INVISIBLE
            }

        if (!isValidationInProgress && findViewById<EditText>(R.id.setupUsername).text.isEmpty()) {
            findViewById<ImageView>(R.id.usernameValidationStatus).setImageResource(
                0
            )
            findViewById<ImageView>(R.id.usernameValidationStatus).setBackgroundResource(
                0
            )
        }

        if (isValidationInProgress) {
            findViewById<ImageView>(R.id.usernameValidationStatus).setImageResource(
                0
            )
            findViewById<ImageView>(R.id.usernameValidationStatus).setBackgroundResource(
                0
            )
        }

        if (!isValidationInProgress && findViewById<EditText>(R.id.setupUsername).text.isNotEmpty()) {
            findViewById<ImageView>(R.id.usernameValidationStatus).setImageResource(
                if (isUsernameValid) {
                    R.drawable.setup_profile_validation_icon_valid
                }
                else {
                    R.drawable.setup_profile_validation_icon_error
                }
            )

            findViewById<ImageView>(R.id.usernameValidationStatus).setBackgroundResource(
                if (isUsernameValid) {
                    R.drawable.setup_profile_validation_background_valid
                }
                else {
                    R.drawable.setup_profile_validation_background_error
                }
            )
        }
    }

    /**
     * Reads no arguments; it only pushes this instance onto the routing manager's navigation
     * stack.
     */
    override fun initializeFromArguments() {
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initializeView, whose findViewById calls return null without the
        // inflated layout.
        setContentView(R.layout.activity_setup_profile)
        initializeView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. Adding to a disposed CompositeDisposable disposes the new
        // item at once, so late additions cannot leak.
        disposableSubscription.dispose()
    }

    /**
     * Describes the screen to the router: host "setupProfile", no query format, no stored
     * arguments and no fragment container, so the screen is opened as this activity class.
     */
    companion object: RoutingScreenFactory {
        override var urlHost: String = "setupProfile"
        override var queryFormat: String? = null
        override var screenClass: Class<*> = SetupProfileActivity::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null

        /**
         * Recomputed on each read by calling getUrlBase from RoutingScreenFactory with the values
         * above.
         */
        val initializationUrl: String
            get() = getUrlBase()
    }
}
