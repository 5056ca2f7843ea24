/*
 * Callback that takes an optional Bundle and ignores it.
 */
package co.lanvabex.sequences.settings

import android.os.Bundle

internal object SettingsFragmentHandleSelectedSettingClosure2 : Function1<Bundle?, Unit> {
    override fun invoke(bundle: Bundle?) {}
}
