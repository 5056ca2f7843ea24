/*
 * Sends named events to Firebase Analytics through a lazily created singleton. initialize must run
 * first, or logEvent fails on the unset lateinit context.
 */
package co.lanvabex.global.utilities

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger {

    enum class AnalyticsEvent(val typeName : String) {
        SIGNUP("sign_up"),
        VERIFIED_PHONE("verified_phone"),
        SETUP_PROFILE("setup_profile"),
        SKIPPED_PERMISSIONS("skipped_permissions"),
        LOGIN_PROVIDER("login_provider"),
        SYNC_PROVIDER("sync_provider"),
        LOGIN("login"),
        SHARE("share"),
        VIEW_POST("view_post"),
        ACTION_POST("action_post"),
        LIVE_SHARE("live_share"),
        LIVE_JOIN("live_join"),
        GENERATE_PLAYLIST("gen_playlist"),
        FOLLOW_CHART("follow_chart"),
        FOLLOW_PLAYLIST("follow_playlist"),
        SHUFFLE_ALL("shuffle_all"),
        PLAY_SONG("play_song"),
        PLAY_PLAYLIST("play_playlist"),
        INVITE_SOCIAL("invite_social")
        ,
        SHARE_VIEWED("share_viewed")
        ;

        /**
         * Enum constants are single instances, so this bundle lives for the whole process. Keys
         * added by addParam stay attached to every later log of the same event until overwritten.
         */
        var paramsBundle = Bundle()
        /**
         * Returns the same constant so calls can chain, e.g. SHARE.addParam("k", "v") passed
         * straight to logEvent.
         */
        fun addParam(key: String, value: String) : AnalyticsEvent {
            paramsBundle.putString(key, value)
            return this
        }

    }

    private lateinit var context: Context
    companion object {
        val instance: AnalyticsLogger by lazy { AnalyticsLogger() }
    }

    fun initialize(context: Context){
        this.context =context
    }

    fun logEvent(eventType: AnalyticsEvent) {
        FirebaseAnalytics.getInstance(context).logEvent(eventType.typeName, eventType.paramsBundle)
    }


}
