/*
 * Shows a dialog without a title, built from its layout. It reports the user's choice through a
 * listener, which can be set at any time because the click handlers read the field only when
 * clicked. "Continue" dismisses the dialog and then calls onConfirm. The cancel button and back
 * both go through cancel(), and its cancel listener calls onCancel, so a plain dismiss never
 * reports a cancel. With no listener set, both buttons only close the dialog.
 */
package com.garlator.tfsdkui.ui.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.garlator.tfsdkui.R

/**
 * Asks the user to plug in headphones: a title, a message, "continue" ([Listener.onConfirm]) and "cancel"
 * ([Listener.onCancel], also on back).
 */
class PlugInDialog(context: Context) : Dialog(context) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: Listener? = null

    init {
        // This must run before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tfsdkui_dialog_plug_in)
        findViewById<View>(R.id.positiveButton).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<View>(R.id.cancelButton).setOnClickListener {
            cancel()
        }
        setOnCancelListener {
            listener?.onCancel()
        }
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.infoTitle).text = text
    }

    fun setMessageText(text: String) {
        findViewById<TextView>(R.id.infoText).text = text
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
