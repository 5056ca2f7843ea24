// Stand-in for the Deezer Android SDK's SearchResultOrder (com.deezer.sdk, not served by any registry): the "order" of a search.
package com.deezer.sdk.network.request

enum class SearchResultOrder(val value: String) {
    Ranking("RANKING")
}
