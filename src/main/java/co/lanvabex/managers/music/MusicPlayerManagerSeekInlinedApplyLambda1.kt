/*
 * Passes the seek start and the received value to the optional seek completion callback; a null
 * callback makes invocation do nothing.
 */
package co.lanvabex.managers.music

class MusicPlayerManagerSeekInlinedApplyLambda1(
    private val seekStart: Long,
    private val manager: MusicPlayerManager,
    private val position: Double,
    private val userInitiated: Boolean,
    private val seekCompletion: ((Long, Long)->Unit)?
) : (Long) -> Unit {
    override fun invoke(l: Long) {
        seekCompletion?.invoke(seekStart, l)
    }
}
