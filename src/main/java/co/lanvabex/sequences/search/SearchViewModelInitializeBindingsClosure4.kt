/*
 * Lets through only strings whose trimmed length exceeds one, so " a " is rejected.
 */
package co.lanvabex.sequences.search

import io.reactivex.functions.Predicate

object SearchViewModelInitializeBindingsClosure4 : Predicate<String> {
    override fun test(it: String): Boolean = it.trim().length > 1
}
