/*
 * Shows a modal dialog built from one inflated template, with a header image, a title, either a
 * text body or an input field, and one, two or three buttons. PopupDialogBuilder gathers settings
 * through chained setters, and build hands the builder itself to PopupDialog. The constructor
 * reads titles, texts and flags once to set up the views. The click handlers look up their
 * callbacks on the builder only when tapped. Each button passes the input field's current text to
 * its callback and then dismisses the dialog, and show adds a spring bounce once the dialog is on
 * screen.
 */
package co.lanvabex.global.dialogs.popup

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.PopupDialogBodyType
import co.lanvabex.global.utilities.Utilities

class PopupDialog(context: Context, private val popupBuilder: PopupDialogBuilder) :
    Dialog(context, R.style.PopupDialogTheme) {

    //Dialog views
    private val dialogView by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_template, null)
    }

    private val builder = AlertDialog.Builder(context).setView(dialogView)

    /**
     * Looked up once at construction. An id missing from dialog_template makes findViewById return
     * null, which fails the non-null property type and throws here.
     */
    private val headerImage: ImageView = dialogView.findViewById(R.id.dialogImage)
    private val dialogTitle: TextView = dialogView.findViewById(R.id.dialogTitle)
    private val dialogBody: TextView = dialogView.findViewById(R.id.dialogBody)
    private val dialogInput: EditText = dialogView.findViewById(R.id.dialogInput)

    /**
     * This code only ever sets the container that matches the button count to VISIBLE and never
     * hides the other two, so their starting visibility comes from the template.
     */
    private val buttonLayoutSingle: View = dialogView.findViewById(R.id.buttonLayoutSingle)
    private val buttonLayoutDouble: View = dialogView.findViewById(R.id.buttonLayoutDouble)
    private val buttonLayoutTriple: View = dialogView.findViewById(R.id.buttonLayoutTriple)

    init {

        // The title feature must be requested before setContentView below, because Android rejects
        // requestWindowFeature once content has been added. With a false flag the theme's own
        // background and title handling stay as they are.
        if (popupBuilder.isBackgroundTransparent) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }


        setContentView(dialogView)

        // A custom image wins over the type's default, so a null customHeaderImage falls back to
        // popupType.headerResourceId.
        headerImage.setImageResource(popupBuilder.customHeaderImage ?: popupBuilder.popupType.headerResourceId)
        dialogTitle.text = popupBuilder.title

        // The body goes into both views so that whichever body type is shown has it. For input
        // bodies it becomes the starting editable text, and the hint shows only while that text is
        // empty.
        dialogBody.text = popupBuilder.body
        dialogInput.setText(popupBuilder.body)
        dialogInput.hint = popupBuilder.inputHint

        setCancelable(popupBuilder.isCancelable)

        initializeButtonLayout()
        initializeBodyLayout()
    }

    /**
     * Both views are hidden first and exactly one is then shown. INVISIBLE, unlike GONE, keeps the
     * hidden view's space in the layout.
     */
    private fun initializeBodyLayout() {
        dialogBody.visibility = View.INVISIBLE
        dialogInput.visibility = View.INVISIBLE

        when (popupBuilder.popupBodyType) {
            PopupDialogBodyType.POPUP_TEXT_BODY -> {
                dialogBody.visibility = View.VISIBLE
            }
            PopupDialogBodyType.POPUP_INPUT_BODY -> {
                dialogInput.visibility = View.VISIBLE
                // Focus is taken and the keyboard requested during construction, before show is
                // called.
                dialogInput.requestFocus()
                Utilities.showKeyboard(context)
            }
            PopupDialogBodyType.POPUP_INPUT_BODY_MULTILINE -> {
                // Sizes are written in dp and converted to pixels with density. At density 2.0 the
                // padding is 20 px on each side, the minimum height 80 px and the maximum 360 px.
                val metrics = context.resources.displayMetrics

                dialogInput.visibility = View.VISIBLE
                dialogInput.isSingleLine = false
                dialogInput.setPadding(
                    (10 * metrics.density).toInt(),
                    (10 * metrics.density).toInt(),
                    (10 * metrics.density).toInt(),
                    (10 * metrics.density).toInt()
                )
                dialogInput.minHeight = (40 * metrics.density).toInt()
                dialogInput.maxHeight = (180 * metrics.density).toInt()

                // The cast assumes the input's parent is a ConstraintLayout and throws
                // ClassCastException otherwise. WRAP_CONTENT lets the field grow with its lines
                // between minHeight and maxHeight.
                val params = dialogInput.layoutParams as ConstraintLayout.LayoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialogInput.layoutParams = params

                dialogInput.requestFocus()
                Utilities.showKeyboard(context)
            }
        }

    }

    /**
     * A custom layout overrides the type's count. For example, POPUP_TYPE_QUESTION with no custom
     * layout gives 2, putting dismiss on the left and action on the right. Both enums only carry
     * 1, 2 or 3, so every case is covered.
     */
    private fun initializeButtonLayout() {
        val buttonCount = popupBuilder.customButtonLayout?.buttonCount ?: popupBuilder.popupType.buttonCount

        when (buttonCount) {
            1 -> {
                buttonLayoutSingle.visibility = View.VISIBLE

                val singleLayoutButton =
                    dialogView.findViewById<TextView>(R.id.singleLayoutMain)
                singleLayoutButton.text = popupBuilder.dismissButtonTitle
                singleLayoutButton.setOnClickListener {
                    // The action is read from the builder at click time, so setting it after build
                    // still takes effect. A null action just dismisses. With a text body the input
                    // field is hidden but still holds the body, so the callback receives the body
                    // string.
                    popupBuilder.dismissButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }
            }

            2 -> {
                buttonLayoutDouble.visibility = View.VISIBLE

                val doubleLayoutLeft = dialogView.findViewById<TextView>(R.id.doubleLayoutLeft)
                doubleLayoutLeft.text = popupBuilder.dismissButtonTitle
                doubleLayoutLeft.setOnClickListener {
                    popupBuilder.dismissButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }

                val doubleLayoutRight =
                    dialogView.findViewById<TextView>(R.id.doubleLayoutRight)
                doubleLayoutRight.text = popupBuilder.actionButtonTitle
                doubleLayoutRight.setOnClickListener {
                    popupBuilder.actionButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }
            }

            // Only the triple layout uses the extra button, placed in the center between dismiss
            // and action.
            3 -> {
                buttonLayoutTriple.visibility = View.VISIBLE

                val tripleLayoutLeft =
                    dialogView.findViewById<TextView>(R.id.tripleLayoutLeft)
                tripleLayoutLeft.text = popupBuilder.dismissButtonTitle
                tripleLayoutLeft.setOnClickListener {
                    popupBuilder.dismissButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }

                val tripleLayoutRight =
                    dialogView.findViewById<TextView>(R.id.tripleLayoutRight)
                tripleLayoutRight.text = popupBuilder.actionButtonTitle
                tripleLayoutRight.setOnClickListener {
                    popupBuilder.actionButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }

                val tripleLayoutCenter =
                    dialogView.findViewById<TextView>(R.id.tripleLayoutCenter)
                tripleLayoutCenter.text = popupBuilder.extraButtonTitle
                tripleLayoutCenter.setOnClickListener {
                    popupBuilder.extraButtonAction?.invoke(dialogInput.text.toString())
                    dismiss()
                }
            }
        }
    }

    override fun show() {
        // super.show runs first so that the window is attached before its display is measured.
        super.show()

        // If window is null the metrics stay at zero, which gives a start velocity of 0 and no
        // visible motion.
        val displayMetrics = DisplayMetrics()
        val wm = window?.windowManager
        wm?.defaultDisplay?.getMetrics(displayMetrics)

        // Spring the dialog view in along the Y axis
        SpringAnimation(dialogView, DynamicAnimation.TRANSLATION_Y).apply {
            // Low stiffness with low-bouncy damping gives a slow return that overshoots a little.
            spring = SpringForce().apply {
                stiffness = SpringForce.STIFFNESS_LOW
                dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            }
            setStartValue(0f)
            setStartVelocity(-displayMetrics.heightPixels.toFloat() * 2)
            animateToFinalPosition(0f)
        }
    }

    /**
     * Defaults are a notification type with a text body, cancelable, and a transparent background
     * without a title.
     */
    class PopupDialogBuilder(
        title: String? = null,
        body: String? = null,
        popupDialogType: BasePopupDialogType = BasePopupDialogType.POPUP_TYPE_NOTIFICATION
    ) {
        internal var title: String? = title
        internal var body: String? = body

        internal var customHeaderImage: Int? = null
        internal var customButtonLayout: PopupDialogButtonLayout? = null
        internal var popupType: BasePopupDialogType = popupDialogType
        internal var popupBodyType: PopupDialogBodyType = PopupDialogBodyType.POPUP_TEXT_BODY

        internal var dismissButtonTitle: String? = null
        internal var dismissButtonAction: ((input: String) -> Unit)? = null
        internal var actionButtonTitle: String? = null
        internal var actionButtonAction: ((input: String) -> Unit)? = null
        internal var extraButtonTitle: String? = null
        internal var extraButtonAction: ((input: String) -> Unit)? = null

        internal var inputHint: String? = null

        internal var isCancelable: Boolean = true
        internal var isBackgroundTransparent: Boolean = true

        /**
         * The dialog keeps this builder rather than a copy. Titles are read once here, but
         * changing an action on the builder later also changes what an already built dialog's
         * button calls.
         */
        fun build(context: Context): PopupDialog {
            return PopupDialog(context, this)
        }

        fun setTitle(title: String?): PopupDialogBuilder {
            this.title = title
            return this
        }

        fun setBody(body: String?): PopupDialogBuilder {
            this.body = body
            return this
        }

        /**
         * Takes a drawable resource id, and null restores the popup type's own header.
         */
        fun setCustomHeaderImageResource(customHeader: Int?): PopupDialogBuilder {
            this.customHeaderImage = customHeader
            return this
        }

        fun setCustomButtonLayout(buttonLayout: PopupDialogButtonLayout): PopupDialogBuilder {
            this.customButtonLayout = buttonLayout
            return this
        }

        fun setPopupType(popupDialogType: BasePopupDialogType): PopupDialogBuilder {
            this.popupType = popupDialogType
            return this
        }

        fun setBodyType(bodyType: PopupDialogBodyType): PopupDialogBuilder {
            this.popupBodyType = bodyType
            return this
        }


        /**
         * A button's title and callback are set together, and a null callback leaves a button that
         * only dismisses.
         */
        fun setDismissButton(title: String, dismissButtonAction: ((input: String) -> Unit)?): PopupDialogBuilder {
            this.dismissButtonTitle = title
            this.dismissButtonAction = dismissButtonAction
            return this
        }

        fun setActionButton(title: String, actionButtonAction: ((input: String) -> Unit)?): PopupDialogBuilder {
            this.actionButtonTitle = title
            this.actionButtonAction = actionButtonAction
            return this
        }

        fun setExtraButton(title: String, extraButtonAction: ((input: String) -> Unit)?): PopupDialogBuilder {
            this.extraButtonTitle = title
            this.extraButtonAction = extraButtonAction
            return this
        }

        fun setInputHint(hint: String?): PopupDialogBuilder {
            this.inputHint = hint
            return this
        }

        fun setCancelable(cancelable: Boolean): PopupDialogBuilder {
            this.isCancelable = cancelable
            return this
        }

        fun setBackgroundTransparent(transparentBackground: Boolean): PopupDialogBuilder {
            this.isBackgroundTransparent = transparentBackground
            return this
        }


        /**
         * headerResourceId is used only when no custom header image is set, and buttonCount only
         * when no custom button layout is set.
         */
        enum class BasePopupDialogType(val headerResourceId: Int, val buttonCount: Int = 1) {
            POPUP_TYPE_ERROR(R.drawable.dialog_image_error, 1),
            POPUP_TYPE_NOTIFICATION(R.drawable.dialog_image_notification, 1),
            POPUP_TYPE_QUESTION(R.drawable.dialog_image_question, 2),
            POPUP_TYPE_QUESTION_POSITIVE(R.drawable.dialog_image_question_positive, 2)
        }

        /**
         * Setting one of these is the only way to get three buttons, since no popup type carries a
         * count of 3.
         */
        enum class PopupDialogButtonLayout(val buttonCount: Int) {
            POPUP_BUTTON_LAYOUT_SINGLE(1),
            POPUP_BUTTON_LAYOUT_DOUBLE(2),
            POPUP_BUTTON_LAYOUT_TRIPLE(3)
        }

        /**
         * Picks which view initializeBodyLayout shows. The multiline entry also resizes the input
         * and lets it span several lines.
         */
        enum class PopupDialogBodyType {
            POPUP_TEXT_BODY,
            POPUP_INPUT_BODY,
            POPUP_INPUT_BODY_MULTILINE
        }
    }

}
