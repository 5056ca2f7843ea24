// Stands in for the Mapbox Maps SDK 9.2.1 MapSnapshotter: plain, the snapshot is a blank image of the asked size, handed over on the main thread
package com.mapbox.mapboxsdk.snapshotter

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.mapbox.mapboxsdk.camera.CameraPosition

class MapSnapshotter(context: Context, private val options: Options) {
    class Options(val width: Int, val height: Int) {
        var cameraPosition: CameraPosition? = null
        var styleUri: String? = null
        fun withCameraPosition(position: CameraPosition) = apply { cameraPosition = position }
        fun withStyle(uri: String) = apply { styleUri = uri }
    }

    fun interface SnapshotReadyCallback { fun onSnapshotReady(snapshot: MapSnapshot) }
    fun interface ErrorHandler { fun onError(error: String) }

    private var cancelled = false

    fun start(callback: SnapshotReadyCallback, errorHandler: ErrorHandler? = null) {
        cancelled = false
        Handler(Looper.getMainLooper()).post { if (!cancelled) callback.onSnapshotReady(MapSnapshot(Bitmap.createBitmap(options.width, options.height, Bitmap.Config.ARGB_8888))) }
    }

    fun cancel() { cancelled = true }
}

class MapSnapshot(val bitmap: Bitmap)
