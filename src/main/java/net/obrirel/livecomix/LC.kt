/*
 * Process-wide state: the orientation set by gravity readings, four-channel drawing colours, and a
 * lateinit sigmoid Mat that must be assigned before any read.
 */
package net.obrirel.livecomix

import org.opencv.core.Mat
import org.opencv.core.Scalar

object LC {
    var deviceOrientation: DeviceOrientation = DeviceOrientation.UNKNOWN
    val white = Scalar(255.0, 255.0, 255.0, 255.0)
    val black = Scalar(0.0, 0.0, 0.0, 255.0)
    val green = Scalar(0.0, 255.0, 0.0, 255.0)
    val blue = Scalar(0.0, 0.0, 255.0, 255.0)
    lateinit var sigmoid: Mat
}
