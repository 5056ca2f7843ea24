/*
 * Orders Size values by pixel area, smallest first.
 */
package co.lanvabex.global.utilities

import android.util.Size

import java.util.Comparator

class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        // 640x480 vs 320x240 gives 307200 - 76800, which is positive, so lhs sorts after rhs.
        return lhs.width * lhs.height - rhs.width * rhs.height
    }

}
