package co.lanvabex.sequences.login.method

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppManager.LoginStage
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.SocialManager
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.models.core.ApiResponseModels

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

/**
 * This holds the phone login input, exposes it through subjects, and runs the social login flows.
 * All subscriptions, nested ones included, live in disposableSubscription and end when finalize
 * disposes it.
 */
class LoginViewModel(private val context: Context) {
	// the disposable to keep track of calls that need to be disposed of later on
	internal val disposableSubscription = CompositeDisposable()

	// the phone number util - to parse and extract such data from the user phone number
	private var phoneNumberUtil = PhoneNumberUtil.createInstance(this.context)
	// the entered phone number -however it maybe validated at a later stage
	private var nationalEnteredNumber: String = ""


	/******* REACTIVE PROPERTIES RELEVANT TO UI **************************************************/
	// rx subject to subscribe to and update the combobox for CountryISO
	// it starts empty - so that every read of .value returns null until it is set
	val countryISO: BehaviorSubject<String> = BehaviorSubject.create()
	/**
	 * Holds the calling code from getCountryCodeForRegion, e.g. "GB" gives 44. The library returns
	 * 0 for a region it does not know, such as "ZZ".
	 */
	val areaCode: BehaviorSubject<Int> = BehaviorSubject.create()
	// rx subject that keeps track of the validity of the phone number
	// it has no value until the number is first checked
	val isPhoneValid: BehaviorSubject<Boolean> = BehaviorSubject.create()


	// this is where we initialize our viewmodel
	init {
		// retrieve the telephony manager so that we can get the network country
		val telephonyManager: TelephonyManager = this.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		// retrieve the network country iso abbreviation (a two letter string)
		val countryISONetwork = telephonyManager.networkCountryIso.uppercase()
		// set it based on ready value - else default to the none iso defined
		val isoCountry = if(countryISONetwork.isNullOrEmpty()) NO_COUNTRY_ISO else countryISONetwork

		// initialize all relavant bindings
		initializeBindings()
		// set the iso --> disparches data to the binding to allow set up of some underlying data
		this.countryISO.onNext(isoCountry)
	}


	/********* VALIDATION AND EVALUATION METHODS ***********************************************/
	// validate the phone number
	private fun checkForPhoneNumberValidity() {
		// parse throws NumberParseException for input it cannot read. With a region of "ZZ" it
		// only accepts numbers that start with '+'. On a valid number the stored text becomes the
		// national significant number, e.g. "020 7946 0000" with "GB" becomes "2079460000".
		try {
			// retrieve the phone number object from the combination of the selected region
			// means it is able to parse the number typed in
			val phoneNumber: PhoneNumber = this.phoneNumberUtil.parse(
					this.nationalEnteredNumber,
					this.countryISO.value
			)

			// set to the subject whether the number is valid
			this.isPhoneValid.onNext(
					this.phoneNumberUtil.isValidNumber(phoneNumber)
			)
			// if the phone number is valid try to reformat it
			if(this.isPhoneValid.value == true) {
				// set the stripped version of the phone number into our entered phone number
				this.nationalEnteredNumber = this.phoneNumberUtil.getNationalSignificantNumber(phoneNumber)
			}
		}
		catch(parseException: NumberParseException) {
			// if an error was encountered is safe to assume the number is not usable
			// disparch the appropriate values here - that the phone is not valid
			this.isPhoneValid.onNext(false)
		}
	}


	/******** INITIALIZE UI BINDINGS ***************************************************************/
	// initialize all needed bindings and prepare observers
	private fun initializeBindings() {
		// set up the AreaCode retrieval from the phone number util - with the changing country codes
		this.disposableSubscription.add(
				this.countryISO.subscribe(object : Consumer<String> {
					// This runs synchronously on the emitting thread for every countryISO value,
					// including the one sent from init, so areaCode is updated before onNext
					// returns.
					override fun accept(countryCode: String) {
						// set the retrieved area code for the given country ISO
						areaCode.onNext(
								phoneNumberUtil.getCountryCodeForRegion(countryCode)
						)
					}
				})
		)
	}

	/**
	 * Observable.create defers this block until subscription, so the delegate is installed once
	 * per subscriber. Each callback clears the delegate before emitting, so a later login does not
	 * reach a finished emitter.
	 */
	private fun prepareFacebookLoginDelegate() = Observable.create<ApiResponseModels.AuthResponse> { authEmitter ->
		// create the delegate for social login
		SocialManager
		.instance
		.delegate = (object : SocialManager.SocialLoginResultDelegate {
			// The delegate is cleared before onError, since onError ends the emitter and no
			// further events are accepted.
			override fun onMissingPermissions() {
				// reset the delegate
				SocialManager.instance.delegate = null
				// mark the auth emitter on error
				authEmitter.onError(socialLoginMissingPermissions)
			}

			// This follows the same order as the missing-permissions case: clear the delegate
			// first, then terminate.
			override fun onLoginCancelled() {
				// reset the delegate
				SocialManager.instance.delegate = null
				// mark the autzh emitter on error
				authEmitter.onError(socialLoginErrCancelled)
			}

			// Either path stores the user document, picks the next stage from the username, then
			// emits authResp once and completes. Nested calls go into disposableSubscription, so
			// disposing the returned observable does not cancel them; disposing the view model
			// does.
			override fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse) {
				// reset the social manager
				SocialManager.instance.delegate = null
				// forward the user to the lower level facebook login method call
				// within the social login response we find the user id that we use to resolve this search
				// search of the account on the server
				disposableSubscription.add(
						RESTManager
						.instance
						.accountLoginFacebook(socialLoginResponse.id, socialLoginResponse.email)
						.subscribeBy(
								onError = {
									// an error was encountered - pass that error back
									authEmitter.onError(it)
								},
								onNext = { authResp ->
									// store the current user id
									AppManager.instance.currentUserId = authResp.userId

									// check if the user profile is set
									if(authResp.isProfileSet) {
										// the profile is set - retrieve the user account
										disposableSubscription.add(
												RESTManager
												.instance
												.getUserAccount()
												.subscribeBy(
														onError = {
															// an error was encountered - pass that error back
															authEmitter.onError(it)
														},
														onNext = { user ->
															// update the document in the db
															DBManager.instance.insertOrUpdateDocument(user)
															// check if the username is set to pick the next stage
															if(user.username.isNullOrEmpty()) {
																// user has no username name
																// so take them to the username form / screen
																AppManager.instance.currentLoginStage = (LoginStage.SETUP_PROFILE)
															}
															else {
																// account and profile is complete
																// update the stage to PERMISSIONS
																AppManager.instance.currentLoginStage = (LoginStage.PERMISSION_REQUEST)
															}

															// pass the data to the lower level
															authEmitter.onNext(authResp)
															authEmitter.onComplete()
														}
												)
										)
									}
									else {
										// setup a new profile for the user
										// using data that was returned by the social login
										disposableSubscription.add (
												RESTManager
												.instance
												.setupProfile(
														ApiRequestModels.SetupProfileRequest(
																authResp.userId,
																socialLoginResponse.firstName ?: "",
																socialLoginResponse.lastName ?: "",
																socialLoginResponse.urlUserAvatar,
																null
														)
												)
												.flatMap {
													// profile was set up
													// create the account request object here
													// we setup the acount for the user
													val setupAccRequest = ApiRequestModels.SetupAccountRequest(
															AppManager.instance.currentUserId!!,
															"",
															socialLoginResponse.email
													)

													// and send it out
													RESTManager
													.instance
													.setupAccount(setupAccRequest)
												}
												.subscribeBy(
														onError = {
															// an error was encountered - pass that error back
															authEmitter.onError(it)
														},
														onNext = { user ->
															// profile has been successfully setup
															// insert the document in the DB
															DBManager.instance.insertOrUpdateDocument(user)
															// check if the username is set to pick the next stage
															if(user.username.isNullOrEmpty()) {
																// user has no username name
																// so take them to the username form / screen
																AppManager.instance.currentLoginStage = (LoginStage.SETUP_PROFILE)
															}
															else {
																// account and profile is complete
																// update the stage to PERMISSIONS
																AppManager.instance.currentLoginStage = (LoginStage.PERMISSION_REQUEST)
															}

															// pass the authenticated response only
															authEmitter.onNext(authResp)
															authEmitter.onComplete()
														}
												)
										)
									}
								}
						)
				)
			}

			// The cause may be null; Throwable(null) still yields an error to pass on.
			override fun onLoginError(e: Exception?) {
				// reset the delegate
				SocialManager.instance.delegate = null
				// a login error was encountered - report it to the authentication emitter
				authEmitter.onError(Throwable(e))
			}
		})
	}

	/**
	 * The delegate object is built per subscription and receives this view model.
	 */
	private fun prepareGoogleLoginDelegate() = Observable.create<ApiResponseModels.AuthResponse>(
			GoogleLoginDelegate(this)
	)


	/******** OVERRIDES FOR THE LIFECYCLE OF THE MODEL ****************************************/
	protected fun finalize() {
		// clear up the delegate reference held by the social manager
		SocialManager.instance.delegate = null
		// clear the subscription so that it does not hold on to any other reference
		this.disposableSubscription.dispose()
	}


	/*********** UTILITY GETTERS ******************************************************/
	// retrieve the formatted phone number - for publishing to the screen
	fun getFormattedPhoneNumber(): String {
		// create the formatted number instance here - for parsing the user phone
		val formattedNumber: PhoneNumber = this.phoneNumberUtil.parse(
				this.nationalEnteredNumber,
				this.countryISO.value
		)

		// the phone number is formatted in the international format
		return this.phoneNumberUtil.format(
				formattedNumber,
				PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
		)
	}

	/**
	 * This returns the trimmed input, or the national significant number once a check has found it
	 * valid.
	 */
	fun getTypedPhoneNumber(): String = this.nationalEnteredNumber


	/************ METHODS THAT INITIATE LOGINs **************************************************/
	// performs a facebook login through the social manager
	// and sets up the facebook delegate to look out for events and
	// report them to the upper level as needed
	fun performFacebookLogin(activity: Activity) : Observable<ApiResponseModels.AuthResponse> {
		// initiate a facebook login through the default manager
		SocialManager.instance.performSocialLogin(activity, SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
		// create the observable case for logins for facebook and return it to the calling method
		return this.prepareFacebookLoginDelegate()
	}

	/**
	 * The social login is started before the observable is returned, the same as in the Facebook
	 * flow.
	 */
	fun performGoogleLogin(activity: Activity) : Observable<ApiResponseModels.AuthResponse> {
		// initiate a google login through the default manager
		SocialManager.instance.performSocialLogin(activity, SocialManager.SocialLoginType.SOCIAL_LOGIN_GMAIL)
		// create the observable case for logins for google and return it to the calling method
		return this.prepareGoogleLoginDelegate()
	}

	/**
	 * parse runs before any observable exists, so an unparseable number throws
	 * NumberParseException from this call itself. The login string is the country code followed by
	 * the national number with no '+', e.g. 44 and "2079460000" give "442079460000".
	 */
	fun performPhoneLogin() : Observable<ApiResponseModels.AuthResponse> {
		// create the formatted number instance here - for parsing the user phone
		val formattedNumber: PhoneNumber = this.phoneNumberUtil.parse(
				this.nationalEnteredNumber,
				this.countryISO.value
		)

		// user has used their phone number for access
		// trigger an API call to validate the login
		return RESTManager
				.instance
				.accountLoginPhone(
						// we build the internal phone format here
						String.format("%d%s", formattedNumber.countryCode, this.nationalEnteredNumber)
				)
				.flatMap {
					// flatten the results from the calling submit
					// and set all the results of the step here
					// first store the current user id into the appmanager
					AppManager.instance.currentUserId = it.userId
					// store all the login data from the returnedresult
					AppManager.instance.loginPropertyPhoneAreaCode = (this.areaCode.value.toString())
					// set the countr iso code for the login
					AppManager.instance.loginPropertyPhoneCountryISO = (this.countryISO.value)
					// This is the stored text at this point, which is already the national
					// significant number if the last check found it valid.
					AppManager.instance.loginPropertyPhoneNational = (this.nationalEnteredNumber)
					// This is the calling code joined to the national number, e.g. 44 and
					// "2079460000" give "442079460000".
					AppManager.instance.loginPropertyPhoneNumber = (
							// area code followed by the national number
							"${this.areaCode.value}${this.nationalEnteredNumber}"
					)

					// set the timestamp for the next phone verification
					AppManager.instance.loginPropertyNextPhoneVerification = (it.timestampNextVerification)

					// set the current stage
					AppManager.instance.currentLoginStage = (LoginStage.PHONE_VALIDATION)
					// return the flattening of this here
					Observable.just(it)
				}
	}


	/********** PUBLIC SETTERS **************************************************************/
	fun setCountryISOCode(code: String) {
		// set the countryISO code manually
		this.countryISO.onNext(code)
		// re-check the phone number validity
		this.checkForPhoneNumberValidity()
	}

	/**
	 * The trimmed text replaces any earlier value. If it validates, the check then rewrites it to
	 * the national significant number.
	 */
	fun setTypedPhoneNumber(phone: String) {
		// set the phone number to our local cache variable, and trim it beforehand
		this.nationalEnteredNumber = phone.trim()
		// re-check the phone number validity
		this.checkForPhoneNumberValidity()
	}


	/********* CONSTANTS USED WITHIN THE CLASS *************************/
	// the constants that are used by the model
	companion object {
		// a two letter iso code, used when the default code cant be received
		const val NO_COUNTRY_ISO = "ZZ"
		// social login errors to be used
		val socialLoginErrCancelled = Error("Login Cancelled")
		// missing permissions error
		val socialLoginMissingPermissions = Error("Missing Permissions")
	}
}
