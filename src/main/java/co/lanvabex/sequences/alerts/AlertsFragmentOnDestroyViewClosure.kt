/*
 * Kotlin reflection property reference tied to one AlertsFragment. get and set read and write its
 * viewModel, and set casts the new value to AlertsViewModel. name, owner and getSignature describe
 * that property's getter.
 */
package co.lanvabex.sequences.alerts

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

// Bound reference to AlertsFragment.viewModel
class AlertsFragmentOnDestroyViewClosure(fragment: AlertsFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? { return (receiver as AlertsFragment).viewModel }
    override fun set(value: Any?) { (receiver as AlertsFragment).viewModel = value as AlertsViewModel }
    override val name: String get() {return "viewModel"}
    override fun getOwner(): KDeclarationContainer {return AlertsFragment::class }
    override fun getSignature(): String {return "getViewModel()Lco/lanvabex/sequences/alerts/AlertsViewModel;"}
}
