// Stand-in for the Spotify Android player SDK's Config (com.spotify.sdk.android.player, not served by any registry).
package com.spotify.sdk.android.player

import android.content.Context

class Config(val context: Context, val oauthToken: String, val clientId: String)
