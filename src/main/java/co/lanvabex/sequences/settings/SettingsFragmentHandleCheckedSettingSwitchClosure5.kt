/*
 * Prints the stack trace of any error it gets and otherwise swallows it.
 */
package co.lanvabex.sequences.settings

internal object SettingsFragmentHandleCheckedSettingSwitchClosure5 : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
