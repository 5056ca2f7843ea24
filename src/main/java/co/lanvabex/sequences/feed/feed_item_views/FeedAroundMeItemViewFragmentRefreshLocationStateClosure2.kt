/*
 * Bound mutable property reference to a fragment's mapboxMap: get and set read and write that
 * property on the receiver fragment, while name, owner and signature describe it for Kotlin
 * reflection.
 */
package co.lanvabex.sequences.feed.feed_item_views

import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Reference to the fragment's mapboxMap property
internal class FeedAroundMeItemViewFragmentRefreshLocationStateClosure2(fragment: FeedAroundMeItemViewFragment) : MutablePropertyReference0(fragment) {

    override fun get(): Any? {
        return (receiver as FeedAroundMeItemViewFragment).mapboxMap
    }

    /**
     * A null or non-MapboxMap value fails the cast and throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as FeedAroundMeItemViewFragment).mapboxMap = value as MapboxMap
    }

    override val name: String get() {
        return "mapboxMap"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FeedAroundMeItemViewFragment::class.java)
    }

    /**
     * JVM getter name plus descriptor, whose return type is MapboxMap.
     */
    override fun getSignature(): String {
        return "getMapboxMap()Lcom/mapbox/mapboxsdk/maps/MapboxMap;"
    }
}
