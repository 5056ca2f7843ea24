/*
 * Exposes one dialog's popupData as a mutable Kotlin property reference bound to that dialog.
 * Reads and writes go straight to the field on the receiver, while the name, owner class and JVM
 * getter signature describe the property for reflection.
 */
package co.lanvabex.sequences.welcome_popup

import co.lanvabex.models.PanelContentPopup
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class PopupDataPropertyReference(dialog: WelcomePopupDialog) : MutablePropertyReference0(dialog) {
    override fun get(): Any? {
        return (this.receiver as WelcomePopupDialog).popupData
    }

    /**
     * A value that is not a PanelContentPopup fails the cast and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as WelcomePopupDialog).popupData = value as PanelContentPopup
    }

    override val name: String
        get() = "popupData"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WelcomePopupDialog::class.java)
    }

    override fun getSignature(): String {
        return "getPopupData()Lco/lanvabex/models/PanelContentPopup;"
    }
}
