package co.lanvabex.managers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import co.lanvabex.R
import co.lanvabex.global.extensions.fromBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import java.net.URI
import java.util.LinkedList
import kotlin.reflect.full.companionObjectInstance

class AppRoutingManager {
    companion object {
        /**
         * Lazily built shared instance; nested and inner classes also reach the manager through
         * it.
         */
        val instance: AppRoutingManager by lazy {
            AppRoutingManager()
        }

        /**
         * Bundle key under which a dialog container receives the route of the fragment it hosts;
         * the container parses it in onAttach.
         */
        const val keyRoutingDialogChildFragmentPath = "keyRoutingDialogChildFragmentPath"
        /**
         * Int read from activity arguments in AppRouter.startNavigationStack; a value above 0
         * makes the previous activity launch the new one for result, using this value as the
         * request code.
         */
        const val keyRoutingDialogResultResponseCode = "r_Code"
        /**
         * Request code used for external launches and the share chooser when no override is given.
         */
        const val keyRoutingExternalResultRequestCode = 9568
        const val keyRoutingExternalGoogleSignInRequestCode = 4593

        /**
         * Compared with URI.getScheme(), which keeps the case as written, so routes must spell the
         * scheme exactly like this.
         */
        const val NAV_SCHEME = "mugoNav"

        /**
         * Prefix stripped and re-added when a multi-segment route is split into single routes.
         */
        const val NAV_SCHEME_FULL = "$NAV_SCHEME://"
    }

    /**
     * Set by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var initialized = false
    /**
     * Keyed by each factory's urlHost; registering a second factory with the same host replaces
     * the first. The stored factory objects are shared, and parsePath appends argument Bundles to
     * them.
     */
    private val registeredScreens = hashMapOf<String, RoutingScreenFactory>()
    /**
     * The inner Triple of each fragment record is: the fragment, the sub-fragments attached to it,
     * and the callback that receives its result Bundle. Most methods read navigationStacks.last
     * and throw NoSuchElementException when no stack exists.
     */
    private var navigationStacks = LinkedList<Triple<AppCompatActivity?, Pair<Int?, LinkedList<Triple<Fragment, LinkedList<Fragment>, ((data: Bundle?) -> Unit)?>>>, ((responseCode: Int, Intent?) -> Unit)?>>() // Triple = activity, Pair(fragment container, fragment stack), result delegate
    private lateinit var router: AppRouter
    /**
     * Saved by createNavigationStack and consumed by the next addNavigationStackInstance that has
     * to create a fresh stack entry; both overloads reset it to null.
     */
    private var preparedResultDelegate: ((responseCode: Int, Intent?) -> Unit)? = null
    /**
     * Overwritten by every external or chooser launch and not cleared after returnExternalResult
     * fires it.
     */
    private var externalResultDelegate: ((responseCode: Int, Intent?) -> Unit)? = null

    // Initialization
    fun initialize(context: Context) {
        this.context = context
        // AppRouter is an inner class, so it reads and mutates navigationStacks directly.
        router = AppRouter(context)
        initialized = true
    }

    // Screen & Stack Management
    fun <T: RoutingScreenFactory> registerScreen(screenType: T) {
        registeredScreens[screenType.urlHost] = screenType
    }

    fun addNavigationStackInstance(
        activity: AppCompatActivity,
        defaultTransition: Pair<Int, Int>? = null
    ) {
        // A stack already prepared by createNavigationStack (with a null activity) is taken over
        // by this activity. Fragments recorded while no activity existed are committed now: the
        // first replaces the container and the rest are stacked on top.
        if (navigationStacks.isNotEmpty()) {
            val lastStack = navigationStacks.last
            // Triple is immutable, so the entry is rebuilt with the activity while keeping the
            // same fragment list and result delegate.
            navigationStacks[navigationStacks.size - 1] = Triple(activity, lastStack.second, lastStack.third)
            generateMissingFragments(activity, lastStack.second.first, lastStack.second.second)
        } else {
            navigationStacks.add(
                Triple(
                    activity,
                    Pair(null, LinkedList()),
                    preparedResultDelegate
                )
            )
        }
        preparedResultDelegate = null
        // Applied right after registration so it affects this activity's entering transition.
        defaultTransition?.let {
            activity.overridePendingTransition(it.first, it.second)
        }
    }

    fun addFragmentToNavigationStack(
        path: String,
        fragmentContainerId: Int,
        slideInOut: Pair<Pair<Int?, Int?>?, Pair<Int?, Int?>?>? = null,
        sharedElements: Map<String, Pair<String, View>>? = null,
        resultDelegate: ((Bundle?) -> Unit)? = null
    ) {
        // parsePath returns null for a foreign scheme or an unregistered host; in that case
        // nothing is added.
        instance.parsePath(path)?.let {
            addFragmentToNavigationStack(it, fragmentContainerId, slideInOut, sharedElements, resultDelegate)
        }
    }

    fun addFragmentToNavigationStack(
        screenFactory: RoutingScreenFactory,
        fragmentContainerId: Int,
        slideInOut: Pair<Pair<Int?, Int?>?, Pair<Int?, Int?>?>? = null,
        sharedElements: Map<String, Pair<String, View>>? = null,
        resultDelegate: ((Bundle?) -> Unit)? = null
    ) {
        val lastStack = navigationStacks.last
        // parsePath appends one Bundle per parsed route, and this takes the oldest one (first in,
        // first out). A factory that appears twice in one multi-route therefore gets its Bundles
        // in route order.
        val arguments = (screenFactory.arguments?.run {
            if (isNotEmpty()) {
                removeAt(0)
            } else {
                null
            }
        })
        // When createInstance returns null, nothing is committed or recorded.
        screenFactory.createInstance(arguments)?.let { fragment ->
            fragment.resultDelegate = resultDelegate
            // With no activity registered yet, no transaction runs, but the fragment is still
            // recorded below. addNavigationStackInstance later commits it through
            // generateMissingFragments.
            lastStack.first?.supportFragmentManager?.let {
                val transaction = it.beginTransaction()
                // Missing inner values become 0, which means no animation for that slot.
                slideInOut?.let { p ->
                    transaction.setCustomAnimations(
                        p.first?.first ?: 0,
                        p.first?.second ?: 0,
                        p.second?.first ?: 0,
                        p.second?.second ?: 0
                    )
                }
                // The first fragment replaces the container content without a back-stack entry.
                // Later ones are added on top and pushed to the back stack, so
                // AppRouter.backPressed can undo them with popBackStack.
                if (lastStack.second.second.size == 0) {
                    transaction.replace(fragmentContainerId, fragment, fragment.tag)
                } else {
                    val visibleFragment = lastStack.second.second.last.first
                    if (visibleFragment is RoutingFragment) {
                        visibleFragment.onAddedToBackStack()
                    }
                    transaction.add(fragmentContainerId, fragment, fragment.tag)
                    transaction.addToBackStack(fragment.tag)
                }
                if (sharedElements != null) {
                    // Each map value is (transition name, view), passed to addSharedElement as
                    // (view, name).
                    for (i in sharedElements) {
                        transaction.addSharedElement(i.value.second, i.value.first)
                    }
                    transaction.setReorderingAllowed(true)
                    // The previous top fragment is hidden only on the shared-element path;
                    // otherwise it stays under the new one.
                    if (lastStack.second.second.isNotEmpty()) {
                        transaction.hide(lastStack.second.second.last.first)
                    }
                }
                transaction.commit()
            }
            // Recorded with an empty sub-fragment list; the callback is the one later fired with
            // null on back press.
            lastStack.second.second.add(Triple(fragment, LinkedList(), resultDelegate))
        }
    }

    fun addSubfragmentToNavigationStack(path: String, stackAnimation: Pair<Pair<Int?, Int?>?, Pair<Int?, Int?>?>? = null){
        val lastStack = navigationStacks.last
        val activity = lastStack.first ?: return
        // If a dialog container is anywhere in the current stack, the route goes into the topmost
        // dialog instead of the activity's container.
        if (lastStack.second.second.any { it.first is RoutingDialogContainer }) {
            addToDialogStack(path)
        } else {
            (lastStack.second.first ?: (activity::class.companionObjectInstance as RoutingScreenFactory).fragmentContainerId)?.let {
                addFragmentToNavigationStack(path, it, stackAnimation)
            }
        }
    }

    fun addToDialogStack(path: String){
        val lastStack = navigationStacks.last
        val arguments = Bundle().apply {
            putString(keyRoutingDialogChildFragmentPath, path)
        }
        instance.parsePath(path)?.let {
            // Takes the oldest pending Bundle, as in addFragmentToNavigationStack.
            val secondArguments = (it.arguments?.run {
                if (isNotEmpty()) {
                    removeAt(0)
                } else {
                    null
                }
            })
            it.createInstance(secondArguments)?.let { fragment ->
                for (i in ((lastStack.second.second.size - 1) downTo 0)) { // Add to last dialog in stack
                    // If no record is a dialog container, the created fragment is neither shown
                    // nor recorded. Its record has a null callback, so popping it sends no result.
                    val stackFirst = lastStack.second.second[i].first
                    if (stackFirst is RoutingDialogContainer) {
                        stackFirst.addSubFragment(fragment)
                        lastStack.second.second.add(Triple(fragment, LinkedList(), null))
                        break
                    }
                }
            }
        }
    }

    /**
     * Handles back in three cases. An open dialog container on top is dismissed, its record
     * popped, its fragment callback fired with null and its dialog delegate fired with
     * RESULT_CANCELED. Any other top record is handled by AppRouter.backPressed. An empty fragment
     * list is also handled by AppRouter.backPressed.
     */
    fun backPressed() {
        val lastStack = navigationStacks.last
        lastStack.first?.let {
            Utilities.hideKeyboard(it)
        }
        if (navigationStacks.size > 0 && navigationStacks.last.second.second.isNotEmpty()) {
            val lastStackLast = navigationStacks.last.second.second.last.first
            if (lastStackLast is RoutingDialogContainer) {
                // dismiss() sets isDismissing, so the onDismiss it triggers does not call back
                // into this method a second time.
                if (!lastStackLast.isDismissed && !lastStackLast.isDismissing) {
                    lastStackLast.dismiss()
                    val last = navigationStacks.last.second.second.removeLast()
                    last.third?.invoke(null)
                    lastStackLast.resultDelegate?.invoke(Activity.RESULT_CANCELED, null)
                }
            } else {
                router.backPressed()
            }
        } else {
            router.backPressed()
        }
    }

    /**
     * Uses the registered factory for the given factory's host, not the instance passed in, and
     * creates it with no arguments.
     */
    fun <T: RoutingScreenFactory> createScreen(screenType: T): RoutingFragment? {
        return registeredScreens[screenType.urlHost]?.createInstance()
    }

    fun createNavigationStack(path: String, clearStack: Boolean = false, resultDelegate: ((responseCode: Int, Intent?) -> Unit)? = null) {
        val paths = parseMultiplePaths(path)
        val stackCount = navigationStacks.size
        for ((index, i) in paths.withIndex()) {
            // Only the direct superclass is compared, so a class two levels below RoutingScreen or
            // RoutingFragment matches neither branch and is skipped.
            val superClass = i.screenClass.superclass
            if (superClass == RoutingScreen::class.java) {
                navigationStacks.add(
                    Triple(
                        null,
                        Pair(i.fragmentContainerId, LinkedList()),
                        resultDelegate
                    )
                )
                val activityArguments = (i.arguments?.run {
                    if (isNotEmpty()) {
                        removeAt(0)
                    } else {
                        null
                    }
                })
                router.startNavigationStack(i.screenClass, activityArguments)
            } else if (superClass == RoutingFragment::class.java){
                // 0 when the stack has no stored container id.
                val stackFragmentContainerId = navigationStacks.last.second.first ?: 0
                addFragmentToNavigationStack(i, stackFragmentContainerId , Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)), resultDelegate = if (index == (paths.size - 1)) {
                    { data: Bundle? ->
                        // Forward the result of the last fragment to the stack's result delegate
                        resultDelegate?.invoke(Activity.RESULT_OK, Intent().apply { data?.let { putExtras(it) } })
                    }
                } else {
                    null
                })
            }
        }
        for (i in paths) { // Clear past arguments if needed
            // Drops Bundles that no screen consumed, so they cannot be picked up by a later route
            // to the same factory.
            i.arguments?.clear()
        }

        // Kept for the addNavigationStackInstance call of the activity just launched.
        preparedResultDelegate = resultDelegate
        // Example: with 2 stacks before the call, both of their activities are finished and both
        // entries removed from the front, leaving only the stacks this call appended. Nothing is
        // cleared when no route parsed.
        if (paths.isNotEmpty() && clearStack) {
            navigationStacks.forEachIndexed { i, navStack ->
                if (i < stackCount) {
                    navStack.first?.finish()
                }
            }
            repeat(stackCount) {
                navigationStacks.removeFirst()
            }
        }
    }

    fun createExternalNavigationStack(screen: Activity, intent: Intent, overrideRCode: Int? = null, resultDelegate: ((responseCode: Int, Intent?) -> Unit)? = null) {
        // Always launches for result, so the caller's onActivityResult sees either overrideRCode
        // or the default request code. No stack entry is recorded for it.
        router.startNavigationStack(screen, intent, overrideRCode ?: keyRoutingExternalResultRequestCode)
        this.externalResultDelegate = resultDelegate
    }

    fun returnActivityResult(data: Bundle? = null) {
        router.returnActivityResult(data)
    }

    fun returnExternalResult(resultCode: Int, intent: Intent?) {
        // Does nothing when no external launch stored a delegate.
        externalResultDelegate?.let {
            it(resultCode, intent)
        }
    }

    /**
     * With an existing stack, queued fragments are set aside and the list is emptied, so the
     * initial fragment goes in first and replaces the container. The queued fragments are then
     * committed with replace = true, so all of them are added on the back stack above it. Finally
     * they are re-appended after the initial record, keeping the record in the same order as the
     * fragment manager.
     */
    fun addNavigationStackInstance(
        activity: AppCompatActivity,
        initialFragmentPath: String,
        fragmentContainerId: Int,
        defaultTransition: Pair<Int, Int>? = null
    ) {
        if (navigationStacks.isNotEmpty()) {
            val lastStack = navigationStacks.last
            // The activity is stored first so that addFragmentToNavigationStack below can commit
            // its transaction.
            navigationStacks[navigationStacks.size - 1] = Triple(activity, lastStack.second, lastStack.third)
            val preparedFragments = LinkedList(lastStack.second.second)
            lastStack.second.second.clear()
            addFragmentToNavigationStack(initialFragmentPath, fragmentContainerId)
            generateMissingFragments(activity,
                lastStack.second.first,
                preparedFragments,
                true,
                defaultTransition)
            lastStack.second.second.addAll(preparedFragments)
        } else {
            navigationStacks.add(
                Triple(
                    activity,
                    Pair(fragmentContainerId, LinkedList()),
                    preparedResultDelegate
                )
            )
            addFragmentToNavigationStack(initialFragmentPath, fragmentContainerId)
        }
        preparedResultDelegate = null
    }

    /**
     * One transaction per fragment. Example with three fragments and replace = false: the first
     * replaces the container, and the second and third are added and pushed to the back stack.
     * With replace = true all three are added.
     */
    private fun generateMissingFragments(activity: AppCompatActivity,
                                         fragmentContainerId: Int?,
                                         missingFragments: List<Triple<Fragment, LinkedList<Fragment>, ((data: Bundle?) -> Unit)?>>,
                                         replace: Boolean = false,
                                         defaultTransition: Pair<Int, Int>? = null) {
        for (i in 0 until missingFragments.size) {
            val fragmentObject = missingFragments[i].first
            activity.supportFragmentManager.beginTransaction().apply {
                defaultTransition?.let {
                    setCustomAnimations(
                        it.first,
                        it.second,
                        it.first,
                        it.second
                    )
                }
                (fragmentContainerId ?: (activity::class.companionObjectInstance as RoutingScreenFactory).fragmentContainerId)?.let {
                    if (i == 0 && !replace) {
                        replace(
                            it,
                            fragmentObject,
                            fragmentObject.tag
                        )
                    } else {
                        add(
                            it,
                            fragmentObject,
                            fragmentObject.tag
                        )
                        addToBackStack(fragmentObject.tag)
                    }
                }
                commit()
            }
        }
    }

    /**
     * Acts on the fragment just below the top and needs at least two records. The stack's activity
     * must be registered, because of the non-null assertion.
     */
    fun setPreviousFragmentVisibility(visible: Boolean) {
        val lastStack = navigationStacks.last
        if (lastStack.second.second.size > 1) {
            val visibleFragment = lastStack.second.second[lastStack.second.second.size - 2].first

            lastStack.first!!.supportFragmentManager.beginTransaction().also {
                if (visible) {
                    it.show(visibleFragment)
                } else {
                    it.hide(visibleFragment)
                }
                it.commit()
            }
            if (visibleFragment is RoutingFragment) {
                if (visible) {
                    visibleFragment.onReturnedFromBackStack()
                } else {
                    visibleFragment.onAddedToBackStack()
                }
            }
        }
    }

    fun getTopScreen(): Any? {
        // Returns the top fragment, or the stack's activity (possibly null) when no fragment is
        // recorded.
        if (navigationStacks.last.second.second.isEmpty()) {
            return navigationStacks.last.first
        } else {
            return navigationStacks.last.second.second.last.first
        }
    }

    fun getPreviousScreen(): Any? {
        val lastStack = navigationStacks.last.second.second
        // With zero or one fragment record, the screen beneath is the activity itself.
        if (lastStack.size <= 1) {
            return navigationStacks.last.first
        } else {
            return lastStack[lastStack.size - 2].first
        }
    }

    /**
     * Matches sub-fragments of the top record by their class companion's urlHost. Classes without
     * a RoutingScreenFactory companion never match. An empty fragment list returns the activity.
     */
    fun getSubFragmentFromTopScreen(fragmentKey: String): Any? {
        val lastStack = navigationStacks.last.second.second
        if (lastStack.isEmpty()) {
            return navigationStacks.last.first
        } else {
            for (i in lastStack.last.second) {
                val urlHost = (i::class.companionObjectInstance as? RoutingScreenFactory)?.urlHost
                if (urlHost == fragmentKey) {
                    return i
                }
            }
            return null
        }
    }

    /**
     * Same lookup as above, applied to the record just below the top.
     */
    fun getSubFragmentFromPreviousScreen(fragmentKey: String): Any? {
        val lastStack = navigationStacks.last.second.second
        if (lastStack.size <= 1) {
            return navigationStacks.last.first
        } else {
            for (i in lastStack[lastStack.size - 2].second) {
                val urlHost = (i::class.companionObjectInstance as? RoutingScreenFactory)?.urlHost
                if (urlHost == fragmentKey) {
                    return i
                }
            }
            return null
        }
    }

    /**
     * Attaches to the first record from the bottom whose class companion's urlHost matches;
     * without a match the sub-fragment is ignored.
     */
    fun addSubFragmentToSubStack(fragmentKey: String, subFragment: Fragment){
        val stackLast = navigationStacks.last.second.second
        for (i in stackLast) {
            val fragment = i.first
            val urlHost = (fragment::class.companionObjectInstance as? RoutingScreenFactory)?.urlHost

            if (urlHost == fragmentKey) {
                i.second.add(subFragment)
                return
            }
        }
    }

    /**
     * The route is only stored in the dialog's arguments; parsing and fragment creation happen in
     * the container's onAttach. Results arrive through the dialog's own delegate, so the record
     * gets a null callback. Nothing happens while the stack has no activity.
     */
    fun showDialogOnStack(
        path: String,
        dialogStyle: RoutingDialogContainer.RoutingDialogStyle = RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN,
        resultDelegate: ((responseCode: Int, Bundle?) -> Unit)? = null
    ) {
        navigationStacks.last.first?.let {
            val dialogFragment = RoutingDialogContainer()

            val arguments = Bundle()
            arguments.putString(keyRoutingDialogChildFragmentPath, path)

            dialogFragment.dialogStyle = dialogStyle
            dialogFragment.arguments = arguments
            dialogFragment.resultDelegate = resultDelegate

            // The route doubles as the fragment tag.
            dialogFragment.show(it.supportFragmentManager, path)
            navigationStacks.last.second.second.add(Triple(dialogFragment, LinkedList(), null))
        }
    }

    private fun parseMultiplePaths(path: String): List<RoutingScreenFactory> {
        // URI throws URISyntaxException on a malformed string; a different scheme yields an empty
        // list.
        val urlInfo = URI(path)
        val result = arrayListOf<RoutingScreenFactory>()

        if (urlInfo.scheme != NAV_SCHEME) {
            return result
        }

        val pathsFull = path.substring(NAV_SCHEME_FULL.length).split("/")
        for (i in pathsFull) {
            parsePath(NAV_SCHEME_FULL + i)?.let {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Returns the shared registered factory after appending one Bundle built from the query.
     * Parameters are typed by position: the i-th value in the factory's fullPathFormat selects the
     * type. So the route must list its parameters in the template's order, and must not have more
     * than the template. Example: template "?id=_d&t=_s" and route "?id=42&t=..." give id = 42 as
     * an Int and t as a Base64-URL-decoded String.
     */
    private fun parsePath(path: String): RoutingScreenFactory? {
        val urlInfo = URI(path)
        if (urlInfo.scheme != NAV_SCHEME) {
            return null
        }
        val fragmentFactory = registeredScreens[urlInfo.host] ?: return null
        val sanitizer = UrlQuerySanitizer(path)
        val sanitizerReferenceFields = UrlQuerySanitizer(fragmentFactory.fullPathFormat)

        val parameters = sanitizer.parameterList
        // Without query parameters no Bundle is appended.
        if (parameters.isNotEmpty()) {
            fragmentFactory.arguments = fragmentFactory.arguments ?: arrayListOf()
            val bundle = Bundle()
            for (i in 0 until sanitizer.parameterList.size) {
                val fullPathParam = sanitizer.parameterList[i]
                val referenceParam = sanitizerReferenceFields.parameterList[i].mValue
                when (referenceParam) {
                    "_s" -> {
                        bundle.putString(fullPathParam.mParameter, fullPathParam.mValue.fromBase64UrlEncoded())
                    }
                    "_f" -> {
                        // toFloat and toInt throw NumberFormatException on non-numeric text;
                        // toBoolean gives true only for "true", ignoring case.
                        bundle.putFloat(fullPathParam.mParameter, fullPathParam.mValue.toFloat())
                    }
                    "_d" -> {
                        bundle.putInt(fullPathParam.mParameter, fullPathParam.mValue.toInt())
                    }
                    "_b" -> {
                        bundle.putBoolean(fullPathParam.mParameter, fullPathParam.mValue.toBoolean())
                    }
                    else -> {
                        bundle.putString(fullPathParam.mParameter, fullPathParam.mValue)
                    }
                }
            }
            fragmentFactory.arguments?.add(bundle)
        }
        return fragmentFactory
    }

    fun generateMultiPath(vararg routingPaths: String): String {
        return routingPaths.foldIndexed("") { i, acc, x ->
            val formattedPath = if (i > 0) { x.replace(String.format("^%s", NAV_SCHEME_FULL).toRegex(RegexOption.IGNORE_CASE), "") } else x
            if (acc.isEmpty()) {
                formattedPath
            } else {
                String.format("%s/%s", acc, formattedPath)
            }
        }
    }

    // Utility Methods
    fun showChooserIntent(url: String, resultDelegate: ((responseCode: Int, Intent?) -> Unit)? = null) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, url)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject))
            type = "text/plain"
        }

        try {
            val lastStack = navigationStacks.last.first
            // With no registered activity the delegate is still stored, but no chooser is shown.
            if (lastStack == null) {
                externalResultDelegate = resultDelegate
                return
            }
            lastStack.startActivityForResult(
                Intent.createChooser(sendIntent, context.getString(R.string.feed_item_share_description)),
                keyRoutingExternalResultRequestCode)
            externalResultDelegate = resultDelegate
        } catch(ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Auxiliary classes
    inner class AppRouter(val context: Context) {

        // Stack manipulation
        fun startNavigationStack(activity: Activity, intent: Intent, overrideRCode: Int? = null) {
            // A request code means the caller's onActivityResult will receive the outcome.
            if (overrideRCode != null) {
                activity.startActivityForResult(intent, overrideRCode)
            } else {
                activity.startActivity(intent)
            }

        }

        /**
         * Copies the arguments into the intent's extras.
         */
        fun startNavigationStack(
            activity: Class<*>,
            data: Bundle?
        ) {
            var intent = Intent(context, activity)
            data?.let {
                intent.putExtras(it)
            }
            // getInt falls back to -1 when the key is absent.
            val sendResults = data?.getInt(keyRoutingDialogResultResponseCode, -1) ?: -1
            if (sendResults > 0) {
                // The stack for the screen being started was just appended, so the second-to-last
                // entry belongs to the screen that requested it.
                val previousActivity = navigationStacks[navigationStacks.size - 2].first
                previousActivity?.startActivityForResult(intent, data!!.getInt(keyRoutingDialogResultResponseCode))
            } else {
                // Starting from the stored context with NEW_TASK lets the launch work even when
                // that context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * When the fragment list holds at most one record (subject to the check on this line), the
         * stack's delegate gets RESULT_CANCELED, its activity finishes, the entry is removed and
         * AppManager is told to start its exit sequence.
         */
        fun backPressed() {
            if (navigationStacks.isNotEmpty()) {
                val lastStack = navigationStacks.last
                if (lastStack.second.second.size <= 1 && (lastStack.second.second.isEmpty() || (lastStack.second.second.last as Any) !is DialogFragment)) { // Pop back screen
                    lastStack.third?.invoke(Activity.RESULT_CANCELED, null)
                    lastStack.first?.finish()
                    navigationStacks.removeLast()
                    AppManager.instance.initiateExitSequence()
                } else {
                    // Otherwise the top record is popped and its callback fired with null, then
                    // the matching transaction is undone. A dialog container pops its own child
                    // back stack. A fragment inside a dialog pops the dialog's child back stack.
                    // Any other fragment pops the activity's back stack. Fragments already being
                    // removed are not popped again.
                    val last = lastStack.second.second.removeLast()
                    last.third?.invoke(null)
                    val lastFragment = last.first
                    if (!lastFragment.isRemoving) {
                        if (lastFragment is RoutingDialogContainer) {
                            if (lastFragment.childFragmentManager.backStackEntryCount > 0) {
                                lastFragment.childFragmentManager.popBackStack()
                            }
                        } else {
                            (lastFragment.parentFragment as? RoutingDialogContainer)?.childFragmentManager?.popBackStack()
                                ?: lastStack.first?.supportFragmentManager?.popBackStack()
                        }
                    }
                    // The list still has at least one record here, because it had more than one
                    // before the pop.
                    val visibleFragment = lastStack.second.second.last.first
                    if (visibleFragment is RoutingFragment) {
                        visibleFragment.onReturnedFromBackStack()
                    }
                }
            }
        }

        /**
         * Sends RESULT_OK with the data, or an empty Bundle, then finishes the activity. The stack
         * entry itself is not removed here.
         */
        fun returnActivityResult(data: Bundle?) {
            val lastStack = navigationStacks.last
            lastStack.third?.let {
                var intent = Intent()
                intent.putExtras(data ?: Bundle())
                it.invoke(Activity.RESULT_OK, intent)
            }
            lastStack.first?.let { Utilities.hideKeyboard(it) }
            lastStack.first?.finish()
        }
    }

    class RoutingDialogContainer: DialogFragment() {
        private var childFragmentPath: String? = null
        /**
         * Set after the first onDismiss has been handled.
         */
        var isDismissed = false
        /**
         * Set when dismiss() is called in code; both flags keep the dialog from pushing back
         * through the manager twice.
         */
        var isDismissing = false
        var resultDelegate: ((responseCode: Int, Bundle?) -> Unit)? = null
        var dialogStyle: RoutingDialogStyle = RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN

        /**
         * Each constant carries the theme style resource applied in onCreate.
         */
        enum class RoutingDialogStyle(val id: Int) {
            ROUTING_DIALOG_STYLE_POPIN(R.style.AppRoutingDialogThemePopIn),
            ROUTING_DIALOG_STYLE_FADEIN(R.style.AppRoutingDialogThemeFadeIn),
            ROUTING_DIALOG_STYLE_POPIN_CLEAR(R.style.AppRoutingDialogThemePopInClear),
            ROUTING_DIALOG_STYLE_FADEIN_CLEAR(R.style.AppRoutingDialogThemeFadeInClear)
        }

        override fun dismiss() {
            isDismissing = true
            super.dismiss()
        }

        /**
         * Parses the stored route, takes that factory's oldest Bundle, and hosts the created
         * fragment. The fragment's result is sent to the dialog delegate as RESULT_OK. If the
         * dialog is not already closing, the delegate is cleared first, so the RESULT_CANCELED
         * call in the manager's backPressed finds no delegate. The manager then pops the record
         * and the dialog is dismissed.
         */
        override fun onAttach(context: Context) {
            super.onAttach(context)
            childFragmentPath = arguments?.getString(keyRoutingDialogChildFragmentPath)
            if (childFragmentPath != null) {
                (instance.parsePath(childFragmentPath!!)?.run {
                    val arguments = (arguments?.run {
                        if (isNotEmpty()) {
                            removeAt(0)
                        } else {
                            null
                        }
                    })

                    createInstance(arguments)?.also { fragment ->
                        fragment.resultDelegate = { data ->
                            this@RoutingDialogContainer.resultDelegate?.invoke(Activity.RESULT_OK, data)
                            if (!this@RoutingDialogContainer.isDismissing) {
                                this@RoutingDialogContainer.resultDelegate = null
                                instance.backPressed()
                                this@RoutingDialogContainer.dismiss()
                            }
                        }
                    }
                })?.let { fragment ->
                    childFragmentManager.beginTransaction().also {
                        // The hosted fragment replaces the layout's content container without a
                        // back-stack entry. The child back-stack count therefore covers only
                        // fragments added through addSubFragment.
                        it.replace(R.id.dialogContent, fragment)
                        it.commit()
                    }
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The style is read here, so dialogStyle must be set before show(), as
            // showDialogOnStack does.
            setStyle(STYLE_NO_FRAME, dialogStyle.id)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // On key-up of Back with sub-fragments on the child back stack, the manager pops the
            // top one and the key is consumed. Otherwise the key is left to the dialog, which
            // cancels and so reaches onDismiss.
            dialog?.setOnKeyListener { dialog, keyCode, event ->
                var handled = false
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    if (childFragmentManager.backStackEntryCount > 0) {
                        instance.backPressed()
                        handled = true
                    }
                }
                handled
            }

            var view = inflater.inflate(R.layout.routing_dialog_fragment, container, false)

            return view
        }

        override fun onDismiss(dialog: DialogInterface) {
            // Reached when the dialog closes without dismiss() being called in code, such as a
            // back cancel. The manager then pops the dialog's record and reports cancellation.
            if (!isDismissed && !isDismissing) {
                super.onDismiss(dialog)
                instance.backPressed()
                isDismissed = true
            }
        }

        /**
         * Stacks the fragment above the hosted one, sliding in, and pushes it to the child back
         * stack so both the back key and AppRouter.backPressed can pop it. A null argument is
         * ignored.
         */
        fun addSubFragment(fragmentObject: Fragment?) {
            fragmentObject?.also {
                childFragmentManager.beginTransaction().run {
                    setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                    add(R.id.dialogContent, it)
                    addToBackStack(it.tag)
                    commit()
                }
            }
        }
    }
}
