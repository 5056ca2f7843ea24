// Stand-in for the Deezer Android SDK's SessionStore (com.deezer.sdk, not served by any registry): keeps a DeezerConnect session in SharedPreferences.
package com.deezer.sdk.network.connect

import android.content.Context

class SessionStore {
    private val preferencesName = "deezer-session"

    fun save(deezerConnect: DeezerConnect, context: Context): Boolean {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
            .putString("access_token", deezerConnect.accessToken)
            .putLong("expires", deezerConnect.accessExpires)
            .commit()
    }

    fun restore(deezerConnect: DeezerConnect, context: Context): Boolean {
        val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        deezerConnect.accessToken = preferences.getString("access_token", null)
        deezerConnect.accessExpires = preferences.getLong("expires", 0)
        return deezerConnect.isSessionValid
    }

    fun clear(context: Context) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
