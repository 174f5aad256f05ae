// Stand-in for OpenCV's camera view, since the camera is a device: the host side hands it each
// camera frame (RGBA) through deliverFrame, and gets back what the listener made of it.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase {
    private Size mFrameSize = new Size();

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the listener's output for the frame, or null while the camera is not running. */
    public Mat deliverFrame(Mat rgba) {
        if (!mEnabled || !mPermissionGranted || mListener == null) return null;
        if (mStarted && !mFrameSize.equals(rgba.size())) {
            mListener.onCameraViewStopped();
            mStarted = false;
        }
        if (!mStarted) {
            mFrameSize = rgba.size();
            mStarted = true;
            mListener.onCameraViewStarted(rgba.cols(), rgba.rows());
        }
        return mListener.onCameraFrame(() -> {
            Mat gray = new Mat();
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            return gray;
        });
    }
}
