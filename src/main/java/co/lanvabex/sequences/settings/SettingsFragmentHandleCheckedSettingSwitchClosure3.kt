/*
 * Error handler that prints the throwable's stack trace and does not rethrow.
 */
package co.lanvabex.sequences.settings

internal object SettingsFragmentHandleCheckedSettingSwitchClosure3 : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
