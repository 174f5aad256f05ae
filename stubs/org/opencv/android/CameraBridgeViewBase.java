// Stand-in for OpenCV's camera view base, since the camera is a device: it holds the listener, the
// camera index and the enabled and permission states; JavaCameraView takes the frames.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends View {
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    protected CvCameraViewListener2 mListener;
    protected int mCameraIndex = CAMERA_ID_BACK;
    protected boolean mEnabled;
    protected boolean mPermissionGranted;
    protected boolean mStarted;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void setCameraPermissionGranted() {
        mPermissionGranted = true;
    }

    public void enableView() {
        mEnabled = true;
    }

    public void disableView() {
        mEnabled = false;
        if (mStarted && mListener != null) mListener.onCameraViewStopped();
        mStarted = false;
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat gray();
    }
}
