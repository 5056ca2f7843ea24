package com.garlator.tfsdkui.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garlator.tfsdkui.R

/**
 * The round play button of the home screen: a [TfsdkuiCustomButton] with the circle layout.
 */
class CircleButton : TfsdkuiCustomButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun inflateLayout() {
        View.inflate(context, R.layout.tfsdkui_layout_circle_button, this)
    }
}
