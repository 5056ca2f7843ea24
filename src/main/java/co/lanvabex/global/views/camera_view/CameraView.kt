/*
 * Shows a live camera preview inside a layout and takes a still photo, which is cropped, mirrored
 * or rotated and then written to one file in the app's files directory. When the view attaches to
 * the window, it starts a background handler thread and opens the selected camera once the texture
 * view has a surface. Before the device opens, setupCameraOutputs picks the camera, the JPEG
 * reader size and the preview size. Once the device is open, it builds a repeating preview
 * session. takePicture either captures at once or runs a focus-lock and exposure-precapture state
 * machine, which cameraState drives inside the capture callback. The saved result is reported
 * through captureDelegate, and detaching closes the camera and stops the thread.
 */
package co.lanvabex.global.views.camera_view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ExifInterface
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import co.lanvabex.R
import co.lanvabex.global.extensions.showDLog
import co.lanvabex.global.extensions.showELog
import co.lanvabex.global.utilities.CompareSizesByArea
import co.lanvabex.global.utilities.ImageUtils
import co.lanvabex.managers.PermissionManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The inflated layout must contain a CameraAutoFitTextureView with id textureView, because init
 * looks it up and every preview step draws through it.
 */
class CameraView(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet) {

    /**
     * onTakePicture runs synchronously at the start of takePicture. onCaptureFailed comes from the
     * still-capture callback. onPictureTaken comes from the background thread with a file URI
     * string once the saved image has been rewritten.
     */
    interface CameraViewCaptureDelegate {
        fun onTakePicture()
        fun onPictureTaken(picturePath: String)
        fun onCaptureFailed()
    }


    companion object {
        /**
         * Maps a display rotation constant to degrees for getOrientation and
         * calculateRequiredRotation, e.g. ROTATION_90 gives 0 and ROTATION_270 gives 180.
         */
        val orientations: SparseIntArray = SparseIntArray().apply {
            append(Surface.ROTATION_0, 90)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }

        /**
         * Upper bounds on the preview size, applied in setupCameraOutputs on top of the display
         * size, so a larger display still gets at most 1920 by 1080.
         */
        private const val previewMaxWidth = 1920
        private const val previewMaxHeight = 1080
        /**
         * Keeps only the choices that fit within maxWidth by maxHeight and match the aspect ratio
         * exactly. It then returns the smallest one that covers the view, otherwise the largest
         * one that does not, otherwise choices[0]. Example with ratio 4:3, view 1000x750 and max
         * 1920x1080: 1440x1080 and 1024x768 cover the view and 800x600 does not, so 1024x768 wins
         * by area.
         */
        private fun chooseOptimalSize(choices: Array<Size>, textureViewWidth: Int, textureViewHeight: Int, maxWidth: Int, maxHeight: Int, aspectRatio: Size): Size {
            val bigEnough = arrayListOf<Size>()
            val notBigEnough = arrayListOf<Size>()
            val w = aspectRatio.width
            val h = aspectRatio.height

            for (option in choices) {
                // The ratio test uses integer division, so with 16:9 a width of 1000 expects
                // exactly 562 and a 1000x563 option is rejected.
                if (option.width <= maxWidth && option.height <= maxHeight && option.height == option.width * h / w) {
                    if (option.width >= textureViewWidth && option.height >= textureViewHeight) {
                        bigEnough.add(option)
                    } else {
                        notBigEnough.add(option)
                    }
                }
            }

            if (bigEnough.isNotEmpty()) {
                val chosenSize = bigEnough.minWithOrNull( CompareSizesByArea() )
                // minWithOrNull is null only for an empty list, which the check above excludes, so
                // the fallback is never reached in practice.
                return chosenSize ?: bigEnough.first()
            } else if (notBigEnough.isNotEmpty()) {
                val chosenSize = notBigEnough.maxWithOrNull( CompareSizesByArea() )
                return chosenSize ?: notBigEnough.first()
            } else {
                // Reached when no size matches both the ratio and the bounds, so the result may
                // have another ratio or exceed the caps.
                return choices[0]
            }
        }
    }

    /**
     * States of the still-capture sequence: PREVIEW, then WAITING_LOCK from lockFocus, then either
     * PICTURE_TAKEN directly or WAITING_PRECAPTURE from runPreCaptureSequence, then
     * WAITING_NON_PRECAPTURE and finally PICTURE_TAKEN. unlockCameraFocus returns it to PREVIEW,
     * and code is only used in formatted strings.
     */
    enum class CameraState(var code: Int) {

        CAMERA_STATE_PREVIEW(0),
        CAMERA_STATE_WAITING_LOCK(1),
        CAMERA_STATE_WAITING_PRECAPTURE(2),
        CAMERA_STATE_WAITING_NON_PRECAPTURE(3),
        CAMERA_STATE_PICTURE_TAKEN(4)

    }

    /**
     * Set on the first run of setupCameraOutputs and afterwards changed only by switchCamera.
     * takePicture and the image saver read it, so they rely on outputs having been set up.
     */
    private lateinit var cameraId: String
    /**
     * Chosen in setupCameraOutputs. configureCameraTransform checks that it is initialized, while
     * createCameraPreviewSession assumes it is.
     */
    private lateinit var previewSize: Size
    var captureDelegate: CameraViewCaptureDelegate? = null

    private var cameraDevice: CameraDevice? = null
    /**
     * One-permit semaphore, recreated on every openCamera. The permit is taken before the device
     * is opened and released by callbackCameraState, so closeCamera blocks until a pending open
     * has reported.
     */
    private var cameraOpenCloseLock: Semaphore? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Built once the session is configured, and reused by unlockCameraFocus to restart the
     * repeating preview without the focus or precapture triggers.
     */
    private lateinit var previewRequest: CaptureRequest
    /**
     * Carries the camera device callbacks, the repeating preview results, image-available events
     * and image saving. It is null before startBackgroundThread and after stopBackgroundThread.
     */
    private var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null
    /**
     * An empty string means no camera with that lens facing was found, which switchCamera checks
     * before toggling.
     */
    private var frontCameraId = ""
    private var backCameraId = ""
    /**
     * Degrees from SENSOR_ORIENTATION of the selected camera; it stays 0 until setupCameraOutputs
     * reaches that camera.
     */
    private var sensorOrientation = 0
    private var isFlashSupported = false
    /**
     * Read and written by processResult on the background thread, and written by lockFocus,
     * runPreCaptureSequence and unlockCameraFocus.
     */
    private var cameraState = CameraState.CAMERA_STATE_PREVIEW
    /**
     * JPEG reader sized to the largest sensor output, holding at most two images at a time, so
     * each image must be closed after saving.
     */
    private var imageReader: ImageReader? = null

    private var textureView: CameraAutoFitTextureView
    /**
     * A fixed path, so every capture overwrites the previous file.
     */
    private lateinit var outputFile: File

    private val listenerOnImageAvailable = object: ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // Saving happens on the background thread, and the runnable closes the acquired image
            // when it finishes.
            backgroundHandler?.post(ImageSaverRunnable(reader.acquireNextImage(), outputFile))
        }
    }

    private val listenerSurfaceTexture = object: TextureView.SurfaceTextureListener {

        // First time the surface exists; the camera is opened with the texture's own size.
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) { openCamera(width, height) }
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Recomputes the preview transform using this layout's size.
            configureCameraTransform(this@CameraView.width, this@CameraView.height)
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    }

    /**
     * Every outcome releases the permit taken in openCamera, so a waiting closeCamera can proceed.
     * On disconnect or error the device is closed and dropped.
     */
    private val callbackCameraState = object: CameraDevice.StateCallback() {
        override fun onDisconnected(camera: CameraDevice) {
            cameraOpenCloseLock?.release()
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            cameraOpenCloseLock?.release()
            camera.close()
            cameraDevice = null
        }

        override fun onOpened(camera: CameraDevice) {
            cameraOpenCloseLock?.release()
            cameraDevice = camera
            // The device is now usable, so the preview session can be built on it; this runs on
            // backgroundHandler.
            createCameraPreviewSession()
        }
    }

    /**
     * Shared by the repeating preview and the one-shot focus and precapture requests. Both partial
     * and total results feed processResult, so the state can advance on whichever result arrives
     * first.
     */
    private val callbackCameraCapture = object: CameraCaptureSession.CaptureCallback() {

        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            processResult(result)
        }

        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            processResult(partialResult)
        }

        private fun processResult(captureResult: CaptureResult) {
            "current state: %d".format(cameraState.code)
            // PREVIEW and PICTURE_TAKEN ignore results, so ordinary preview frames do nothing.
            when (cameraState) {
                CameraState.CAMERA_STATE_WAITING_LOCK -> {
                    val afState = captureResult.get(CaptureResult.CONTROL_AF_STATE)
                    "CONTROL_AF_STATE: %d".format(afState ?: -999)

                    // No autofocus state is reported, so the picture is taken without waiting for
                    // a focus lock.
                    if (null == afState) {
                        captureStillPicture()
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                            || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState
                            || CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {

                        // Focus has settled. If exposure is converged or not reported, the capture
                        // goes ahead. Setting PICTURE_TAKEN first keeps later results from
                        // starting a second capture. Otherwise a precapture metering run is
                        // started.
                        val aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE)
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            cameraState = CameraState.CAMERA_STATE_PICTURE_TAKEN
                            captureStillPicture()
                        } else {
                            runPreCaptureSequence()
                        }
                    }
                }
                CameraState.CAMERA_STATE_WAITING_PRECAPTURE -> {
                    val aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE)
                    "cameraAFState 5 $aeState"
                    "CONTROL_AE_STATE: %d".format(aeState ?: -999)

                    // Waits until exposure reports that precapture has started, that flash is
                    // needed or that it has converged, and then waits for precapture to end.
                    if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED ||
                                aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        // ae is in the correct state
                        cameraState = CameraState.CAMERA_STATE_WAITING_NON_PRECAPTURE
                    }
                }
                CameraState.CAMERA_STATE_WAITING_NON_PRECAPTURE -> {
                    val aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE)
                    "CONTROL_AE_STATE: %d".format(aeState ?: -999)
                    // Precapture has finished once the exposure state leaves PRECAPTURE, or when
                    // it is not reported.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        cameraState = CameraState.CAMERA_STATE_PICTURE_TAKEN
                        captureStillPicture()
                    }
                }
                else -> {}
            }
        }

    }

    /**
     * Runs on the background thread. It copies the JPEG bytes and writes them to outputFile so
     * that EXIF can be read from the path. Then it decodes, crops and transforms the image and
     * overwrites the same file with PNG data. As an inner class it reads cameraId, context and
     * captureDelegate from the view.
     */
    inner class ImageSaverRunnable(val image: Image, val outputFile: File): Runnable {

        override fun run() {
            // A JPEG Image has one plane holding the whole compressed byte stream.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            // Stays (0, 0) if writing the file or reading EXIF throws, in which case no rotation
            // is applied below.
            var requiredRotation = Pair<Int, Int>(0, 0)

            buffer.get(bytes)

            try {
                val image = FileOutputStream(outputFile)
                image.write(bytes)
                image.flush()
                image.close()

                // The second element is the rotation in degrees used below; the first is the raw
                // EXIF orientation tag.
                requiredRotation = calculateRequiredRotation(outputFile, cameraId == frontCameraId)
            } catch (e: Exception) { }

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
            }

            // Decodes from the in-memory bytes, not from the file just written.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

            val squareBitmap = ImageUtils.cropToSquare(bitmap)

            val configuration = context.resources.configuration

            val matrix = run {
                val bounds = RectF(0f, 0f, squareBitmap.width.toFloat(), squareBitmap.height.toFloat())

                // Mirrors left to right about the centre; it is used for the front camera in
                // portrait.
                val matrix1 = Matrix().apply {
                    postScale(-1f, 1f, bounds.centerX(), bounds.centerY())
                }

                // Mirrors top to bottom about the centre; it is used for the front camera in
                // landscape.
                val matrix2 = Matrix().apply {
                    postScale(1f, -1f, bounds.centerX(), bounds.centerY())
                }

                "sensor: $sensorOrientation, display: ${(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation}, config: ${configuration.orientation}, calc: $requiredRotation"

                val matrix3 = Matrix()

                // The back camera gets no mirroring, only the rotation appended next.
                val chosenMatrix = if (cameraId == frontCameraId) {
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        matrix1
                    } else {
                        matrix2
                    }
                } else {
                    matrix3
                }
                // postRotate is applied after the mirror. For example, a front camera in portrait
                // with a rotation of 270 is first flipped left to right and then turned 270
                // degrees about the centre.
                chosenMatrix.postRotate(requiredRotation.second.toFloat(), bounds.centerX(), bounds.centerY())
                chosenMatrix
            }

            // filter = true smooths the pixels when the matrix rotates or scales.
            val result = Bitmap.createBitmap(squareBitmap, 0, 0, squareBitmap.width, squareBitmap.height, matrix, true)

            var output: FileOutputStream? = null
            try {
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument of 0 does not reduce the image.
                result.compress(Bitmap.CompressFormat.PNG, 0, stream)
                val bytes = stream.toByteArray()
                stream.close()

                // Overwrites the JPEG bytes written earlier at the same path.
                output = FileOutputStream(outputFile)
                output.write(bytes)
                output.flush()

            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    output?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // Closing the Image frees a slot in the two-image reader. It sits in finally, so
                // the slot is freed even when writing fails.
                image.close()

                // Also in finally, so the delegate is told even if the rewrite threw an
                // IOException.
                captureDelegate?.onPictureTaken(Uri.fromFile(outputFile).toString())
            }
        }
    }

    /**
     * Inflates the layout into this view and fixes the output path in the app-private files
     * directory.
     */
    init {
        View.inflate(context, R.layout.view_camera_preview, this).let {
            textureView = it.findViewById(R.id.textureView)
        }

        outputFile = File(context.filesDir, "tempProfileAvatar.jpg")
    }

    /**
     * Returns the EXIF orientation tag together with the degrees to rotate. For a rotate tag, a
     * missing tag or any other defined tag, the degrees are orientations[display rotation]. Only
     * ORIENTATION_UNDEFINED derives them from the sensor. Example for a back camera with sensor 90
     * at ROTATION_0: (90 - 90 + 360) % 360 = 0.
     */
    private fun calculateRequiredRotation(imageFile: File, isFrontCamera: Boolean): Pair<Int, Int> {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation

        val exif = ExifInterface(imageFile.absolutePath)
        // A missing tag reads as ORIENTATION_NORMAL and so falls into the else branch.
        val orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        val rotationCalculated = when (orientationExif) {
            ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_180,
                    ExifInterface.ORIENTATION_ROTATE_270-> {
                // The EXIF rotation value is not used here; only the display rotation decides the
                // result.
                orientations[rotation]
            }
            ExifInterface.ORIENTATION_UNDEFINED -> {
                var rotationComputed = (sensorOrientation - orientations[rotation] + 360) % 360

                if (isFrontCamera) {
                    // Front camera example with sensor 270 at ROTATION_0: the first step gives
                    // (270 - 90 + 360) % 360 = 180, and then (450 + 360 + 270) % 360 = 0.
                    rotationComputed = ((sensorOrientation + 180) + rotationComputed * 2 + 270) % 360
                }

                rotationComputed
            }
            else -> {
                orientations[rotation]
            }
        }

        return Pair(orientationExif, rotationCalculated)
    }

    /**
     * Sends a single still-capture request that targets only the image reader, with
     * continuous-picture focus, auto flash where supported and a JPEG orientation. The image bytes
     * arrive separately through listenerOnImageAvailable. This callback only restores the preview,
     * by calling unlockCameraFocus on completion, abort or failure.
     */
    private fun captureStillPicture() {
        try {
            // Returns silently when the device is closed or the reader was never created.
            if (null == cameraDevice || null == imageReader) {
                return
            }
            val builder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(imageReader!!.surface)

            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

            setAutoFlash(builder)

            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay

            // With ROTATION_0 and sensor 90, getOrientation gives (90 + 90 + 270) % 360 = 90.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(display.rotation))

            val callback = object: CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    showDLog("Saved file: $outputFile")
                }

                override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
                    super.onCaptureFailed(session, request, failure)

                    captureDelegate?.onCaptureFailed()
                    unlockCameraFocus()
                }

                override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
                    super.onCaptureSequenceAborted(session, sequenceId)

                    unlockCameraFocus()
                }

                override fun onCaptureSequenceCompleted(session: CameraCaptureSession, sequenceId: Int, frameNumber: Long) {
                    super.onCaptureSequenceCompleted(session, sequenceId, frameNumber)

                    unlockCameraFocus()
                }
            }

            // The repeating preview is stopped and in-flight requests are dropped, so the still
            // request is not queued behind preview frames.
            captureSession?.stopRepeating()
            captureSession?.abortCaptures()
            // With a null handler the callback is delivered on the looper of the calling thread.
            captureSession?.capture(builder.build(), callback, null)

        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Acquiring the permit waits for a pending open to report. The session, device and reader are
     * then closed in that order and set to null. The permit is released in finally, and if
     * openCamera never ran the lock is null and nothing waits.
     */
    private fun closeCamera() {
        try {
            cameraOpenCloseLock?.acquire()
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
            showELog("Interrupted while trying to lock camera closing")
        } finally {
            cameraOpenCloseLock?.release()
        }
    }

    /**
     * Maps the preview buffer onto the view. At ROTATION_90 or ROTATION_270 it fits the buffer
     * rectangle, which has width and height swapped, into the view, scales it to fill and rotates
     * by 90 * (rotation - 2): that gives -90 for ROTATION_90 and 90 for ROTATION_270. At
     * ROTATION_180 it only turns the image, and at ROTATION_0 the transform is the identity.
     */
    private fun configureCameraTransform(viewWidth: Int, viewHeight: Int) {
        // Skipped when a size change arrives before setupCameraOutputs has chosen a preview size.
        if (!this::previewSize.isInitialized) {
            return
        }

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f,0f, viewWidth.toFloat(), viewHeight.toFloat())
        val previewSizeRect = RectF(0f,0f,previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            previewSizeRect.offset(centerX - previewSizeRect.centerX(), centerY - previewSizeRect.centerY())
            matrix.setRectToRect(viewRect, previewSizeRect, Matrix.ScaleToFit.FILL)
            // Example with a 1920x1080 view and a 1440x1080 preview: max(1080 / 1080, 1920 / 1440)
            // = 1.333, so the image overfills and is cropped rather than letterboxed.
            val scale = Math.max(
                    (viewHeight.toFloat() / previewSize.height),
                    (viewWidth.toFloat() / previewSize.width))
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90f * (rotation - 2), centerX, centerY)
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180f, centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * Reached from onOpened on the background thread. It sizes the texture buffer to previewSize
     * and creates a session with both the preview surface and the reader surface, because capture
     * requests may only target surfaces declared here. Once the session is configured, the
     * repeating preview starts.
     */
    private fun createCameraPreviewSession() {
        try {
            // If the texture is not ready, the device stays open with no session.
            val surfaceTexture = textureView.surfaceTexture ?: return

            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)

            val surface = Surface(surfaceTexture)

            previewRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            previewRequestBuilder?.addTarget(surface)

            // The reader is null when setupCameraOutputs found no stream configuration for the
            // selected camera, and then no session is created.
            if (null == imageReader) {
                return
            }

            cameraDevice?.createCaptureSession(listOf(surface, imageReader!!.surface),
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            // The device may have been closed while the session was being
                            // configured.
                            if (null == cameraDevice) {
                                return
                            }
                            captureSession = session
                            try {
                                previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

                                if (previewRequestBuilder == null) {
                                    return
                                }

                                setAutoFlash(previewRequestBuilder!!)
                                previewRequest = previewRequestBuilder!!.build()
                                // The repeating results go to callbackCameraCapture, which ignores
                                // them while cameraState is PREVIEW.
                                captureSession?.setRepeatingRequest(previewRequest, callbackCameraCapture, backgroundHandler)
                            } catch (e: CameraAccessException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            showELog("Failed creating a capture session")
                        }
                    }, null)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Combines the mapped display rotation with the sensor angle, reduced modulo 360. Example with
     * ROTATION_90 and sensor 270: (0 + 270 + 270) % 360 = 180.
     */
    private fun getOrientation(rotation: Int): Int {
        "ROTATION: %d, Camera: %d, sensor: %d".format(rotation, orientations[rotation], sensorOrientation)
        return (orientations[rotation] + sensorOrientation + 270) % 360
    }

    /**
     * Switches the preview builder to auto focus and sends one request with AF_TRIGGER_START. Its
     * results are read in state WAITING_LOCK. The builder keeps the trigger until
     * unlockCameraFocus replaces it with CANCEL.
     */
    private fun lockFocus() {
        try {
            previewRequestBuilder?.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)

            if (previewRequestBuilder == null) {
                return
            }

            // The state is set before the request is sent, so the first result is read as a lock
            // result.
            cameraState = CameraState.CAMERA_STATE_WAITING_LOCK
            captureSession?.capture(previewRequestBuilder!!.build(), callbackCameraCapture, backgroundHandler)

        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing without camera permission. Outputs and the transform are set up before the
     * device is opened, so previewSize exists by the time onOpened builds the session. If the
     * permit is not obtained within 2.5 seconds, it logs and still continues to the open call.
     */
    private fun openCamera(width: Int, height: Int) {
        cameraOpenCloseLock = Semaphore(1)

        val hasCameraPermission = PermissionManager.instance.hasPermission(
                PermissionManager.PermissionType.CAMERA)

        if (hasCameraPermission) {
            setupCameraOutputs(width, height)
            configureCameraTransform(width, height)
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            try {
                if (cameraOpenCloseLock?.tryAcquire(2500, TimeUnit.MILLISECONDS) == false) {
                    showELog("Timeout waiting to lock camera opening")
                }

                // Device callbacks run on backgroundHandler, and the permit taken above is
                // released there.
                manager.openCamera(cameraId, callbackCameraState, backgroundHandler)
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                showELog("Interrupted while trying to lock camera opening")
            }
        }
    }

    /**
     * Sends one request with the exposure precapture trigger on the preview builder and moves to
     * WAITING_PRECAPTURE, so later results wait for metering to finish.
     */
    private fun runPreCaptureSequence() {
        try {
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)

            if (previewRequestBuilder == null) {
                return
            }


            "BLABLABLA 3 $backgroundHandler"
            cameraState = CameraState.CAMERA_STATE_WAITING_PRECAPTURE
            captureSession?.capture(previewRequestBuilder!!.build(), callbackCameraCapture, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Without a flash, the exposure mode is left as the request template set it.
     */
    private fun setAutoFlash(requestBuilder: CaptureRequest.Builder) {
        if (isFlashSupported) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
        }
    }

    /**
     * Enumerates every camera and records the front and back ids. On the first run it selects the
     * front camera if one exists, otherwise the back camera. Only the selected camera then gets a
     * JPEG reader, a sensor orientation and a preview size.
     */
    private fun setupCameraOutputs(width: Int, height: Int) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        try {
            for (cameraId in manager.cameraIdList) {
                val characteristics = manager.getCameraCharacteristics(cameraId)
                when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                    CameraMetadata.LENS_FACING_FRONT -> {
                        frontCameraId = cameraId
                        isFlashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
                        if (!this::cameraId.isInitialized) {
                            this.cameraId = frontCameraId
                        }
                    }
                    CameraMetadata.LENS_FACING_BACK -> {
                        backCameraId = cameraId
                        // The back camera is chosen only when no camera at all reports front
                        // facing.
                        if (!this::cameraId.isInitialized && manager.cameraIdList.none { manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT }) {
                            this.cameraId = backCameraId
                        }
                    }
                    else -> {
                        // Lenses that are neither front nor back are skipped.
                        continue
                    }
                }

                // Every camera other than the selected one stops here after its id has been
                // recorded.
                if (!this::cameraId.isInitialized || cameraId != this.cameraId) {
                    continue
                }

                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: continue

                // The JPEG output size with the largest area sets the reader size, so stills use
                // that full resolution.
                val largest = Collections.max(map.getOutputSizes(ImageFormat.JPEG).asList(), CompareSizesByArea())
                imageReader = ImageReader.newInstance(largest.width, largest.height, ImageFormat.JPEG, 2)
                imageReader?.setOnImageAvailableListener(listenerOnImageAvailable, backgroundHandler)

                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay

                val rotation = display.rotation
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                var swappedDimensions = false
                // Detects when the sensor axis is turned relative to the display. For example,
                // sensor 90 at ROTATION_0 swaps them, so a 1080x1920 view is matched as 1920x1080
                // against the sensor sizes.
                when (rotation) {
                    Surface.ROTATION_0, Surface.ROTATION_180 -> {
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true
                        }
                    }
                    Surface.ROTATION_90, Surface.ROTATION_270 -> {
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true
                        }
                    }
                    else -> {
                        showELog("CameraView - Display orientation is invalid: $rotation")
                    }
                }

                val displaySize = Point()
                windowManager.defaultDisplay.getSize(displaySize)
                var rotatedPreviewWidth = width
                var rotatedPreviewHeight = height
                var maxPreviewWidth = displaySize.x
                var maxPreviewHeight = displaySize.y

                if (swappedDimensions) {
                    rotatedPreviewWidth = height
                    rotatedPreviewHeight = width
                    maxPreviewWidth = displaySize.y
                    maxPreviewHeight = displaySize.x
                }

                maxPreviewWidth = kotlin.math.min(maxPreviewWidth, CameraView.previewMaxWidth)
                maxPreviewHeight = kotlin.math.min(maxPreviewHeight, CameraView.previewMaxHeight)
                // A square ratio on the texture view makes the smaller side both the target and
                // the cap. Example with 1920x1080 after the swap and caps of 1920x1080: both
                // become 1080, so only square sizes up to 1080 qualify.
                if (textureView.ratioHeight != 0 && textureView.ratioWidth != 0) {
                    if(textureView.ratioHeight == textureView.ratioWidth){
                        maxPreviewHeight = min(maxPreviewHeight, maxPreviewWidth)
                        rotatedPreviewHeight = min(rotatedPreviewHeight,rotatedPreviewWidth)
                        previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture::class.java),
                            rotatedPreviewHeight,rotatedPreviewHeight, maxPreviewHeight, maxPreviewHeight, Size(textureView.ratioWidth, (textureView.ratioHeight)))
                    }else{
                        previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture::class.java),
                            rotatedPreviewWidth,rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, Size(textureView.ratioWidth, textureView.ratioHeight))
                    }
                } else {
                    // With no ratio set, the largest JPEG size supplies the aspect ratio the
                    // preview must match.
                    previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture::class.java), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largest)
                }


                val orientation = context.resources.configuration.orientation
                // In portrait the chosen width and height are passed to the texture view swapped.
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    textureView.setAspectRatio(previewSize.width, previewSize.height)
                } else {
                    textureView.setAspectRatio(previewSize.height, previewSize.width)
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
            showELog("Camera2API not supported on this device")
        }
    }

    /**
     * Starts the thread whose looper backs backgroundHandler; it must run before openCamera so
     * that callbacks have a handler.
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("com.example.thread.camera").also {
            it.start()
            backgroundHandler = Handler(it.looper)
        }
    }

    /**
     * quitSafely lets messages already queued, such as a pending image save, run before the looper
     * ends, and join waits for that. The fields are cleared only when join succeeds.
     */
    private fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels the autofocus trigger with one request, sets the state back to PREVIEW and restarts
     * the repeating previewRequest. That request was built without triggers, so the preview
     * resumes unlocked.
     */
    private fun unlockCameraFocus() {
        try {
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)

            if (previewRequestBuilder == null) {
                return
            }

            setAutoFlash(previewRequestBuilder!!)
            captureSession?.capture(previewRequestBuilder!!.build(), callbackCameraCapture, backgroundHandler)
            cameraState = CameraState.CAMERA_STATE_PREVIEW
            captureSession?.setRepeatingRequest(previewRequest, callbackCameraCapture, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Attaching starts the thread and the camera, and detaching undoes both.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        startPreview()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        stopPreview()
    }

    /**
     * The ratio is read in setupCameraOutputs, so it changes the preview size only on the next
     * open.
     */
    fun setAspectRatio(width: Int, height: Int) {
        textureView.setAspectRatio(width, height)
    }

    /**
     * Opens at once if the surface already exists; otherwise the surface listener opens the camera
     * when the surface appears.
     */
    fun startPreview() {
        startBackgroundThread()
        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = listenerSurfaceTexture
        }
    }

    /**
     * The camera is closed while the background thread is still running, because a pending open
     * releases the lock from a callback on that thread.
     */
    fun stopPreview() {
        closeCamera()
        stopBackgroundThread()
    }

    /**
     * Toggles to the other camera only if it exists and refreshes the flash flag for it. A full
     * stop and restart then reopens the camera, and setupCameraOutputs keeps the new id because
     * cameraId is already initialized.
     */
    fun switchCamera() {
        if (cameraId == frontCameraId && backCameraId.isNotEmpty()) {
            cameraId = backCameraId
        } else if (cameraId == backCameraId && frontCameraId.isNotEmpty()) {
            cameraId = frontCameraId
        }

        if (cameraId.isNotEmpty()) {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = manager.getCameraCharacteristics(cameraId)
            isFlashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
        }

        stopPreview()
        startPreview()
    }

    /**
     * The front camera captures straight away. Any other camera first goes through lockFocus and
     * the focus and exposure state machine in callbackCameraCapture.
     */
    fun takePicture() {
        captureDelegate?.onTakePicture()
        if (cameraId == frontCameraId) {
            captureStillPicture()
        } else {
            lockFocus()
        }
    }

}
