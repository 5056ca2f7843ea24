/*
 * Builds ViewModels by reflection, passing the stored Context and LifecycleOwner to their
 * constructor.
 */
package co.lanvabex.global.utilities

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContextLifecycleViewModelFactory(private val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws NoSuchMethodException if the class has no (Context, LifecycleOwner) constructor.
        return modelClass.getConstructor(Context::class.java, LifecycleOwner::class.java).newInstance(context, lifecycleOwner)
    }

}
