package co.lanvabex.global.dialogs.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import co.lanvabex.R
import co.lanvabex.global.GlideApp

import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Responsible for displaying and managing the state of a loader
 * @param loaderType The type of loader to display
 */
class LoaderDialog(val context: Context, val loaderType: LoaderType = LoaderType.LOADER_BLACK) {

    private var containingDialog: Dialog? = null
    private var dialogStateText: TextView? = null

    /**
     * Responsible for displaying the loader back to the user
     *
     * If the loader doesn't exist, it creates a new one with the set loader type
     */
    fun show() {
        if (containingDialog == null || containingDialog != null && !containingDialog!!.isShowing) {

            //Create a new dialog to hold the loader
            val dialog = Dialog(context)

            //Setup the loader
            //************************************************************
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.setCancelable(false)

            dialog.setContentView(loaderType.layoutResource)

            //Load the loader image
            val loaderImage = dialog.findViewById<ImageView>(R.id.loaderImage)
            val imageViewTarget = DrawableImageViewTarget(loaderImage)
            dialogStateText = dialog.findViewById(R.id.loaderStateText)

            GlideApp.with(dialog.context).load(loaderType.imageResource).into(imageViewTarget)
            //************************************************************

            //Store the dialog
            containingDialog = dialog

            //Display the dialog
            dialog.show()
        }
    }

    /**
     * Dismisses the loader dialog and releases its references
     */
    fun dismiss() {
        containingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                containingDialog = null
            }
        }

        dialogStateText = null
    }


    /**
     * Sets the text to display below the loader
     * @param loaderText The text to be set
     */
    fun setLoaderText(loaderText: String?){

        //If the loader text is null hide the loader text.
        //Otherwise show the loader text
        if(loaderText == null){
            dialogStateText?.text = ""
            dialogStateText?.visibility = View.GONE
        }
        else{
            dialogStateText?.text = loaderText
            dialogStateText?.visibility = View.VISIBLE
        }
    }

    /**
     * The types of loaders allowed
     * @param layoutResource The layout resource to display
     * @param imageResource The image resource shown in the loader
     *
     * @property LOADER_BLACK The black loader
     * @property LOADER_TRANSPARENT The transparent loader
     */
    enum class LoaderType(val layoutResource: Int, val imageResource: Int) {
        LOADER_BLACK(R.layout.loader_general, R.drawable.loader_general_black),
        LOADER_TRANSPARENT(R.layout.loader_general, R.drawable.loader_general)
    }
}
