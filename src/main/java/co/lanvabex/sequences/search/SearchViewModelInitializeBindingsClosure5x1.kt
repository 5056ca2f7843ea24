/*
 * Error fallback that swaps any failure for an empty user list, discarding the throwable.
 */
package co.lanvabex.sequences.search

import co.lanvabex.models.User

import io.reactivex.functions.Function

object SearchViewModelInitializeBindingsClosure5x1 : Function<Throwable, List<User>> {
    override fun apply(it: Throwable): List<User> = arrayListOf()
}
