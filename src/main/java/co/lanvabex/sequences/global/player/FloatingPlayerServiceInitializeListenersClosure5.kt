/*
 * Calls prev() on the shared player manager. It keeps no state, so one object can serve every
 * view.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager

internal object FloatingPlayerServiceInitializeListenersClosure5 : View.OnClickListener {
    override fun onClick(view: View?) {
        MusicPlayerManager.instance.prev()
    }
}
