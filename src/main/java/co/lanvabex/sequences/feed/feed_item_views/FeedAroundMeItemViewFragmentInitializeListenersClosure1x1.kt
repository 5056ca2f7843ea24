/*
 * Gives read and write access to the fragment's mapboxMap property as a Kotlin property reference
 * bound to one fragment instance. get and set cast the bound receiver to the fragment, while name,
 * owner and signature describe the property for reflection.
 */
package co.lanvabex.sequences.feed.feed_item_views

import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class FeedAroundMeItemViewFragmentInitializeListenersClosure1x1(fragment: FeedAroundMeItemViewFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as FeedAroundMeItemViewFragment).mapboxMap
    }
    override fun set(value: Any?) {
        (receiver as FeedAroundMeItemViewFragment).mapboxMap = value as MapboxMap
    }
    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(FeedAroundMeItemViewFragment::class.java)
    }
    override val name: String get() {
        return "mapboxMap"
    }
    override fun getSignature(): String? {
        return "getMapboxMap()Lcom/mapbox/mapboxsdk/maps/MapboxMap;"
    }
}
