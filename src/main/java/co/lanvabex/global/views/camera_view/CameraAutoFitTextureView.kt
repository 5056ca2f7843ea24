package co.lanvabex.global.views.camera_view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * A TextureView that keeps the aspect ratio set with [setAspectRatio]
 * when it is measured (the camera preview of [CameraView])
 */
class CameraAutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    // The ratio the view keeps, 0 until an aspect ratio is set
    var ratioWidth = 0
        private set
    var ratioHeight = 0
        private set

    /**
     * Sets the aspect ratio of the view, only the ratio of the
     * two values matters (e.g. 4:3 is the same as 640:480)
     */
    fun setAspectRatio(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * ratioWidth / ratioHeight) {
            // the width limits the view
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            // the height limits the view
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
