/*
 * Opens MainActivity when the view is clicked, starting it on the main dispatcher.
 * FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service, not an activity.
 */
package co.lanvabex.sequences.global.player

import android.content.Intent
import android.view.View
import co.lanvabex.sequences.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FloatingPlayerServiceInitializeListenersClosure(private val service: FloatingPlayerService) : View.OnClickListener {
    override fun onClick(view: View?) {
        GlobalScope.launch(Dispatchers.Main) {
            val intent = Intent(service.applicationContext, MainActivity::class.java)
            intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK))
            service.startActivity(intent)
        }
    }
}
