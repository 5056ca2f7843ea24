/*
 * Implements the particle system listener's completion callback with an empty body, so a finished
 * particle system triggers no action here.
 */
package co.lanvabex.sequences.global.messages

import co.lanvabex.global.views.particle_system.ParticleSystem

class PostMessagesFragmentQuickCommentTappedClosure1x3 : ParticleSystem.ParticleSystemListener {
    override fun onCompleted(particleSystem: ParticleSystem) {

    }
}
