/*
 * Holds a profile setup form as Rx subjects, wired up in the constructor. Text pushed into the
 * three typing subjects is validated. Each result goes into a per-field validation subject, and
 * the three results are combined into userProfileValid. The latest texts are also copied into the
 * profileUsername, profileFirstName and profileLastName fields. Username checks are debounced and
 * call RESTManager, while the name checks are local length tests. setupProfile starts submission
 * by publishing AVATAR_UPLOAD and handing a new channel to a coroutine on the main dispatcher.
 */
package co.lanvabex.sequences.login.setup

import android.content.Context

import co.lanvabex.managers.RESTManager
import co.lanvabex.models.UserGender

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SetupProfileViewModel
{
    val context: Context
    // These subjects start empty and replay their latest value to new subscribers, so nothing is
    // known until the first input arrives.
    val usernameValidated: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val firstNameValidated: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val lastNameValidated: BehaviorSubject<Boolean> = BehaviorSubject.create()
    // Stays empty until all three field subjects have emitted at least once, because combineLatest
    // waits for a value from each.
    val userProfileValid: BehaviorSubject<Boolean> = BehaviorSubject.create()
    var selectedAvatarPath: BehaviorSubject<String> = BehaviorSubject.create()
    // Set to true when a debounced username is taken up, and back to false once its check yields a
    // result.
    val usernameValidationInProgress: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val profileSetupProgress: BehaviorSubject<ProfileSetupState> = BehaviorSubject.create()
    // The constructor subscribes to the typing subject instances present at construction, so a
    // subject assigned later is not observed.
    var usernameTypingPublishSubject: PublishSubject<String> = PublishSubject.create()
        get()
        {
            return field
        }
        set(value)
        {
            field = value
        }
    var firstNameTypingPublishSubject: PublishSubject<String> = PublishSubject.create()
        get()
        {
            return field
        }
        set(value)
        {
            field = value
        }
    var lastNameTypingPublishSubject: PublishSubject<String> = PublishSubject.create()
        get()
        {
            return field
        }
        set(value)
        {
            field = value
        }

    enum class ProfileSetupState
    {
        NONE,
        AVATAR_UPLOAD,
        SETUP_PROFILE,
        SETUP_ACCOUNT,
        DONE,
        ERROR
    }

    constructor(context:Context)
    {
        this.context = context
        // Starts at UNAVAILABLE so subscribers get a value at once.
        this.profileGender = BehaviorSubject.createDefault( UserGender.UNAVAILABLE )
        this.disposableSubscription = CompositeDisposable()

        // The combiner runs only for its side effect, publishing the AND of the three flags on an
        // io thread.
        this.disposableSubscription.add( Observable.combineLatest( usernameValidated.observeOn( Schedulers.io() ), firstNameValidated.observeOn( Schedulers.io() ), lastNameValidated.observeOn( Schedulers.io() ), Function3 { usernameValidated: Boolean, firstNameValidated: Boolean, lastNameValidated: Boolean ->
            this@SetupProfileViewModel.userProfileValid.onNext( ( usernameValidated && firstNameValidated && lastNameValidated ) )
        } ).subscribe() )

        // Example: typing "ab" then "abc" within 300 ms validates only "abc"; switchMap also drops
        // an older request's result once a newer username arrives.
        val usernameValidationObservable = this.usernameTypingPublishSubject.debounce( 300, TimeUnit.MILLISECONDS ).switchMap( Function { username: String ->
            this@SetupProfileViewModel.usernameValidated.onNext( false )
            this@SetupProfileViewModel.usernameValidationInProgress.onNext( true )
            this@SetupProfileViewModel.profileUsername = username
            // An empty username is rejected without a network call, and a failed request counts as
            // invalid instead of ending the stream.
            if ( username.length > 0 )
            {
                RESTManager.instance.validateUsername( username ).onErrorResumeNext( Observable.just( false ) )
            }
            else
            {
                Observable.just( false )
            }
        } ).doOnError( PrintStackTraceConsumer )
        disposableSubscription.add( usernameValidationObservable.subscribeBy( onError = { throwable -> this@SetupProfileViewModel.usernameValidated.onNext( false )
            this@SetupProfileViewModel.usernameValidationInProgress.onNext( false ) }, onNext = { responseBody -> this@SetupProfileViewModel.usernameValidated.onNext( responseBody )
            this@SetupProfileViewModel.usernameValidationInProgress.onNext( false ) } ) )

        // A name is valid from two characters on: "A" gives false and "Al" gives true.
        disposableSubscription.add( firstNameTypingPublishSubject.subscribeBy( onError = { throwable -> this@SetupProfileViewModel.firstNameValidated.onNext( false ) }, onNext = { firstName -> this@SetupProfileViewModel.profileFirstName = firstName
            this@SetupProfileViewModel.firstNameValidated.onNext( ( firstName.length > 1 ) ) } ) )

        disposableSubscription.add( lastNameTypingPublishSubject.subscribeBy( onError = { throwable -> this@SetupProfileViewModel.lastNameValidated.onNext( false ) }, onNext = { lastName ->
            this@SetupProfileViewModel.profileLastName = lastName
            this@SetupProfileViewModel.lastNameValidated.onNext( ( lastName.length > 1 ) )
        } ) )
    }

    // Disposes the subscriptions added in the constructor, but only when the object is finalized.
    protected fun finalize()
    {
        disposableSubscription.dispose()
    }

    internal var profileUsername: String = ""
    internal var profileFirstName: String = ""
    internal var profileLastName: String = ""
    val profileGender: BehaviorSubject<UserGender>
    internal val disposableSubscription: CompositeDisposable
    fun setupProfile()
    {
        // With no capacity given this is a rendezvous channel, so each send suspends until a
        // receiver takes the value.
        val avatarUploadChannel = Channel<String?>()
        profileSetupProgress.onNext( ProfileSetupState.AVATAR_UPLOAD )

        // Launch a new coroutine
        GlobalScope.launch( Dispatchers.Main, block = SetupProfileViewModelSetupProfileClosure( this, avatarUploadChannel ) )
    }
}
