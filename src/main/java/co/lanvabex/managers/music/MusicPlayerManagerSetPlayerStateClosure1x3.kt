/*
 * Prints the stack trace of any Throwable passed to it as a function.
 */
package co.lanvabex.managers.music

internal object MusicPlayerManagerSetPlayerStateClosure1x3 : (Throwable) -> Unit {
	override fun invoke(it: Throwable) = it.printStackTrace()
}
