// Stand-in for the Deezer Android SDK's model.Artist (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.model

class Artist(val id: Long, val name: String)
