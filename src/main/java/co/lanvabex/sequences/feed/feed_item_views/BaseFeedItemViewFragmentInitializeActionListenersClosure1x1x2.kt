/*
 * Implements the particle-system completion callback as a no-op, so a finished particle run
 * triggers nothing.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.global.views.particle_system.ParticleSystem

class BaseFeedItemViewFragmentInitializeActionListenersClosure1x1x2 internal constructor() : ParticleSystem.ParticleSystemListener {
    override fun onCompleted(particleSystem: ParticleSystem) {}
}
