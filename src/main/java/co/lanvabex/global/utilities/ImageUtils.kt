/*
 * Bitmap helpers. cropToSquare centre-crops to the shorter side. decodeImageFromFile reads a file
 * at a power-of-two reduced size. getCompressedFile combines that decoding with JPEG encoding to
 * write a smaller copy into the app cache.
 */
package co.lanvabex.global.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageUtils {

    companion object {

        //region SQUARED BITMAP
        fun cropToSquare(bitmap: Bitmap): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            // The side length is the shorter dimension. Only the longer axis gets a non-negative
            // offset, e.g. 400x300 gives offsets 50 and 0 with a 300x300 square.
            val newWidth = if (height > width) width else height
            val newHeight = if (height > width) height - (height - width) else height
            val cropW = (width - height) / 2
            val cropH = (height - width) / 2
            val cropW2 = if (cropW < 0) 0 else cropW
            val cropH2 = if (cropH < 0) 0 else cropH
            val cropImg = Bitmap.createBitmap(bitmap, cropW2, cropH2, newWidth, newHeight)
            return cropImg
        }
        //endregion

        //region COMPRESS BITMAP
        fun decodeImageFromFile(path: String, width: Int, height: Int): Bitmap {
            val options = BitmapFactory.Options()

            // Without scaling the image, we'll just end up with OOM.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            // Raw size may be larger then what we need. Let's calculate how much we need
            // to scale the image down.
            var sampleSize = 1
            // Doubles while halving still meets both targets. 4000x3000 toward 500x500 goes 1, 2,
            // 4 and stops because 3000/4/2 = 375 < 500, so the decode is about 1000x750.
            while (options.outWidth / sampleSize / 2 >= width &&
                options.outHeight / sampleSize / 2 >= height) {
                sampleSize *= 2
            }

            val outputOptions = BitmapFactory.Options()
            outputOptions.inSampleSize = sampleSize
            val bytes = BitmapFactory.decodeFile(path, outputOptions)
            return bytes
        }

        private val fileDateFormat = SimpleDateFormat("yyyymmddhhmmss", Locale.getDefault())
        fun getCompressedFile(context: Context?, path: String): File {
            val uri = Uri.parse(path)
            if (context == null) throw NullPointerException("Context must not be null")
            // Prefers external cache and falls back to internal cache. Files go into a
            // compressedImages subfolder created on demand.
            var path = context.externalCacheDir
            if (path == null) {
                path = context.cacheDir
            }
            path = File(path.absolutePath + "/compressedImages")
            if (!path.exists()) {
                path.mkdirs()
            }
            // The path is parsed as a Uri and its path part is decoded, with both targets at 500
            // pixels.
            val bitmap = decodeImageFromFile(uri.path, 500, 500)
            val imageFile = File(path, fileDateFormat.format(Date()) + ".jpg")
            val ostream = ByteArrayOutputStream()
            // Encoded in memory as JPEG at quality 80, then written to a file named from the
            // current time via fileDateFormat.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream)
            val fos = FileOutputStream(imageFile)
            fos.write(ostream.toByteArray())
            fos.flush()
            fos.close()
            return imageFile
        }
        //endregion
    }

}
