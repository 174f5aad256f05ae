// Stand-in for OpenCV's Android loader: here the natives of OpenCV's Java API jar are loaded instead
// of the Android library, which cannot load off a device.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initLocal() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
