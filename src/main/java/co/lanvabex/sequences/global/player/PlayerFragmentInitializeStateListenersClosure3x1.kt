/*
 * Bound, mutable reflective reference to the fragment's playerItemsAdapter property, which reads
 * and writes it through the receiver.
 */
package co.lanvabex.sequences.global.player

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

//  Mutable reference to the fragment property "playerItemsAdapter"
internal class PlayerFragmentInitializeStateListenersClosure3x1(fragment: PlayerFragment): MutablePropertyReference0(fragment) {
    override fun get(): Any? = (this.receiver as PlayerFragment).playerItemsAdapter

    /**
     * A null or wrongly typed value makes the cast throw.
     */
    override fun set(v: Any?) { (this.receiver as PlayerFragment).playerItemsAdapter = v as PlayerItemsAdapter }

    override val name: String get() = "playerItemsAdapter"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PlayerFragment::class.java)

    /**
     * JVM getter signature reported for the property.
     */
    override fun getSignature(): String = "getPlayerItemsAdapter()Lco/lanvabex/sequences/global/player/PlayerItemsAdapter;"
}
