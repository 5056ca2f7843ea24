// Stand-in for the Deezer Android SDK's model.Album (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.model

class Album(val id: Long, val title: String, val coverUrl: String, val bigImageUrl: String)
