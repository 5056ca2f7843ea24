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

import com.bumptech.glide.load.engine.h as DiskCacheStrategy
import com.bumptech.glide.load.l.d.c_2
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.disposables.a_2 as CompositeDisposable
import io.reactivex.k
import io.reactivex.w.c.a_2 as AndroidSchedulers
import io.reactivex.x.c_2 as BiFunction

class SetupProfileActivity : RoutingScreen() {
    internal val viewModel = SetupProfileViewModel(this)
    private val disposableSubscription = CompositeDisposable()
    private lateinit var genderOptions: List<ImageView>

    internal val loaderProfileSetupProgress = LoaderDialog(this)
    internal var retryDialog: PopupDialog? = null

    private fun initializeBindings() {
        disposableSubscription.b(
            viewModel.profileSetupProgress
                .observeOn(AndroidSchedulers.a())
                .subscribe(SetupProfileActivityInitializeBindingsClosure(this))
        )

        disposableSubscription.b(
            findViewById<ImageView>(R.id.setupAvatar)
                .clicks()
                .observeOn(AndroidSchedulers.a())
                .subscribe(SetupProfileActivityInitializeBindingsClosure2(this))
        )

        findViewById<TextView>(R.id.editAvatar).setOnClickListener(
            SetupProfileActivityInitializeBindingsClosure3(
                this
            )
        )

        disposableSubscription.a(
            viewModel.selectedAvatarPath
                .observeOn(AndroidSchedulers.a())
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
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .transition(c_2.b(Utilities.glideCrossfadeBuilder))
                        .into(findViewById<ImageView>(R.id.setupAvatar))
                }
        )

        disposableSubscription.b(
            findViewById<EditText>(R.id.setupUsername)
                .textChanges()
                .subscribe { socialHandle ->
                    viewModel.usernameTypingPublishSubject
                        .onNext(socialHandle.toString())
                }
        )
        findViewById<EditText>(R.id.setupUsername).filters = arrayOf(
            SetupProfileActivityInitializeBindingsClosure6()
        )

        disposableSubscription.b(
            findViewById<EditText>(R.id.setupFirstName)
                .textChanges()
                .subscribe { firstName ->
                    viewModel.firstNameTypingPublishSubject
                        .onNext(firstName.toString())
                }
        )

        disposableSubscription.b(
            findViewById<EditText>(R.id.setupLastName)
                .textChanges()
                .subscribe { firstName ->
                    viewModel.lastNameTypingPublishSubject
                        .onNext(firstName.toString())
                }
        )

        disposableSubscription.b(
            viewModel.userProfileValid
                .observeOn(AndroidSchedulers.a())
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
        disposableSubscription.b(
            k.combineLatest(
                viewModel.usernameValidated
                    .observeOn(AndroidSchedulers.a()),
                viewModel.usernameValidationInProgress
                    .observeOn(AndroidSchedulers.a()),
                BiFunction<Boolean, Boolean, Boolean> { isUsernameValid, isValidationInProgress ->
                    refreshUsernameValidationState(
                        isUsernameValid,
                        isValidationInProgress
                    )
                    true
                }
            ).subscribe()
        )

        disposableSubscription.b(
            viewModel.firstNameValidated
                .observeOn(AndroidSchedulers.a())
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

        disposableSubscription.b(
            viewModel.lastNameValidated
                .observeOn(AndroidSchedulers.a())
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

        disposableSubscription.b(
            findViewById<ImageView>(R.id.setupGenderMale)
                .clicks()
                .observeOn(AndroidSchedulers.a())
                .subscribe { viewModel.profileGender.onNext(UserGender.MALE) }
        )

        disposableSubscription.b(
            findViewById<ImageView>(R.id.setupGenderFemale)
                .clicks()
                .observeOn(AndroidSchedulers.a())
                .subscribe { viewModel.profileGender.onNext(UserGender.FEMALE) }
        )

        disposableSubscription.b(
            findViewById<ImageView>(R.id.setupGenderUnknown)
                .clicks()
                .observeOn(AndroidSchedulers.a())
                .subscribe { viewModel.profileGender.onNext(UserGender.UNAVAILABLE) }
        )

        disposableSubscription.b(
            viewModel.profileGender
                .observeOn(AndroidSchedulers.a())
                .subscribe {
                    refreshSelectedGender()
                }
        )

        disposableSubscription.b(
            findViewById<TextView>(R.id.setupProfileContinue)
                .clicks()
                .observeOn(AndroidSchedulers.a())
                .subscribe { viewModel.setupProfile() }
        )
    }

    private fun initializeDynamicData() {
        AppManager.instance.currentUser?.let { user ->
            findViewById<EditText>(R.id.setupFirstName).setText(user.profile?.firstName)
            findViewById<EditText>(R.id.setupLastName).setText(user.profile?.lastName)
            viewModel.selectedAvatarPath.onNext(user.profile?.urlAvatarImage ?: "")
        }
    }

    private fun initializeView() {
        genderOptions = listOf(
            findViewById(R.id.setupGenderMale),
            findViewById(R.id.setupGenderFemale),
            findViewById(R.id.setupGenderUnknown)
        )

        refreshUsernameValidationState()
        initializeBindings()
        initializeDynamicData()
        refreshSelectedGender()
    }

    private fun refreshSelectedGender() {
        for (option in genderOptions) {
            option.isSelected = option.tag == viewModel.profileGender.b()?.gender

            if (option.isSelected) {
                option.colorFilter = null
            }
            else {
                val matrix = ColorMatrix().apply { setSaturation(0.0f) }
                option.colorFilter = ColorMatrixColorFilter(matrix)
            }
        }
    }

    private fun refreshUsernameValidationState(
        isUsernameValid: Boolean = false,
        isValidationInProgress: Boolean = false
    ) {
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

    override fun initializeFromArguments() {
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_profile)
        initializeView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableSubscription.dispose()
    }

    companion object: RoutingScreenFactory {
        override var urlHost: String = "setupProfile"
        override var queryFormat: String? = null
        override var screenClass: Class<*> = SetupProfileActivity::class.java
        override var arguments: List<Bundle>? = null
        override var fragmentContainerId: Int? = null

        val initializationUrl: String
            get() = getUrlBase()
    }
}
