/*
 * Shows a square camera preview page inside the avatar selection pager, lets the user switch
 * cameras and take a photo, and passes capture events to a caller-supplied delegate. newInstance
 * stores the view model directly on the fragment, and onViewCreated wires up the views.
 * setUserVisibleHint starts or stops the preview once the camera view exists and camera permission
 * is granted. The camera-switch click subscription is held in a CompositeDisposable that is
 * disposed in onDestroy, where the camera delegate is also cleared.
 */
package co.lanvabex.sequences.profile.avatar_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import co.lanvabex.R
import co.lanvabex.global.extensions.showDLog
import co.lanvabex.global.views.camera_view.CameraView
import co.lanvabex.managers.PermissionManager
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AvatarSourceCameraFragment: Fragment() {

    companion object {
        /**
         * The view model is kept in a field, not in the arguments bundle, which stays empty.
         */
        fun newInstance(viewModel: AvatarSelectionViewModel): AvatarSourceCameraFragment {
            val args = Bundle()
            val fragment = AvatarSourceCameraFragment()
            fragment.viewModel = viewModel
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var viewModel: AvatarSelectionViewModel
    // Views
    private lateinit var cameraSettingSwitchType: ImageView
    private val disposableSubscription = CompositeDisposable()

    private lateinit var cameraPreviewView: CameraView

    lateinit var containingPager: AvatarSelectionPagerAdapter


    /**
     * Read when the views are initialized. If it is set by then, it is handed straight to the
     * camera view. Otherwise the forwarding object below reads this field at each event, so a
     * delegate assigned later still receives events.
     */
    var captureDelegate: CameraView.CameraViewCaptureDelegate? = null

    private fun initializeViews(view: View) {
        // Initialize the CameraView
        val cameraView = view.findViewById<CameraView>(R.id.cameraPreview)
        cameraPreviewView = cameraView

        // A 1:1 ratio gives a square preview. It is set again after each preview start.
        cameraPreviewView.setAspectRatio(1,1)

        // Without an external delegate, forward capture events on the main thread to whatever delegate is set later
        cameraPreviewView.captureDelegate = captureDelegate ?: object : CameraView.CameraViewCaptureDelegate {
            override fun onCaptureFailed() {
                // Each event is re-posted to the main thread, and nothing is delivered while the
                // field is null.
                GlobalScope.launch(Dispatchers.Main) {
                    captureDelegate?.onCaptureFailed()
                }
            }

            override fun onPictureTaken(picturePath: String) {
                GlobalScope.launch(Dispatchers.Main) {
                    captureDelegate?.onPictureTaken(picturePath)
                }
            }

            override fun onTakePicture() {
                GlobalScope.launch(Dispatchers.Main) {
                    captureDelegate?.onTakePicture()
                }
            }
        }

        cameraSettingSwitchType = view.findViewById(R.id.cameraSettingSwitchType)

        // Added to the composite so that onDestroy ends this subscription.
        disposableSubscription.add(cameraSettingSwitchType
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                cameraPreviewView.switchCamera()
            })

        this.view!!.findViewById<ImageView>(R.id.cameraTakePhoto).setOnClickListener {
            takePicture()
        }

    }

    private fun takePicture() {
        showDLog(this,"TAKING PICTURE")
        cameraPreviewView.takePicture()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each new view starts as not visible. In this class the preview is only started when the
        // hint later turns true.
        userVisibleHint = false
        return inflater.inflate(R.layout.fragment_avatar_selection_camera, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraPreviewView.captureDelegate = null
        disposableSubscription.dispose()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViews(view)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Calls that arrive before the activity is attached or before onViewCreated has run are
        // ignored.
        if (activity != null && this::cameraPreviewView.isInitialized)
        {
            if (isVisibleToUser) {
                // The preview starts only if the permission callback reports the permission as
                // granted, and the ratio is reapplied after starting.
                PermissionManager.instance.checkAndRequestPermission(activity!!, PermissionManager.PermissionType.CAMERA) {
                    if (it) {
                        cameraPreviewView.startPreview()
                        cameraPreviewView.setAspectRatio(1,1)
                    }
                }
            } else {
                // Stopping also goes through the permission check, so the preview is stopped only
                // when the permission is reported as granted.
                PermissionManager.instance.checkAndRequestPermission(activity!!, PermissionManager.PermissionType.CAMERA) {
                    if (it) {
                        cameraPreviewView.stopPreview()
                    }
                }
            }
        }
    }
}
