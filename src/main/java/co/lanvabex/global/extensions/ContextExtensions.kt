/*
 * Lists image file paths from the device's external MediaStore as one list emitted by an
 * Observable, newest first by date taken. The query runs on the io scheduler when the Observable
 * is subscribed. Each row's DATA path is added either as stored or as a file-scheme URI string.
 */
package co.lanvabex.global.extensions

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

fun Context.getExternalGalleryImagePaths(useFileScheme: Boolean = false): Observable<List<String>> {
    return Observable.just(true).subscribeOn(Schedulers.io()).map {
        val listOfAllImages = mutableListOf<String>()
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // A null cursor skips the loop, so the emitted list is empty.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC")
        val dataColumn = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        while (cursor != null && cursor.moveToNext()) {
            dataColumn?.let {
                // Rows whose DATA value is null are skipped.
                cursor.getString(it)?.let { path ->
                    try {
                        if (useFileScheme){
                            listOfAllImages.add(Uri.fromFile(File(path)).toString())
                        } else {
                            listOfAllImages.add(path)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        cursor?.close()

        return@map listOfAllImages
    }
}
