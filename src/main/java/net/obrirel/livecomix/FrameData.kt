/*
 * Carries the state of one camera frame plus the touch grid. MainActivity builds a single instance
 * when the camera view starts, then onCameraFrame and onTouch both read and write it. original
 * receives each grey camera image, doG is the Mat rotated and saved on request, and show is what
 * is returned for display. status carries a save request from a touch to the next frame. equals
 * and hashCode are hand-written so the button grid is compared by content.
 */
package net.obrirel.livecomix

import android.graphics.Point
import org.opencv.core.Mat

/**
 * selectedButton holds (row, col) into buttons. (-1,-1) means nothing is selected, and (-2,-2)
 * marks a press that slid off its button. MainActivity relies on this to tell a cancelled press
 * from a tap on empty space.
 */
data class FrameData (
    var status: FrameStatus = FrameStatus.OK,
    var buttons: Array<Array<ButtonsData>> = Array(3){Array(3){ButtonsData()}},
    var selectedButton: Point = Point(-1,-1),
    var original:Mat = Mat(),
    var filtered: Mat = Mat(),
    var doG: Mat = Mat(),
    var show: Mat = Mat(),
    var gaussianBlur1: Mat = Mat(),
    var gaussianBlur3: Mat = Mat(),
    var averageGrey: Mat = Mat(),
){
    // arrays need content comparison, not reference comparison
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FrameData

        if (status != other.status) return false
        // contentDeepEquals descends into both levels of the 3×3 grid and compares each
        // ButtonsData with its data-class equals.
        if (!buttons.contentDeepEquals(other.buttons)) return false
        if (selectedButton != other.selectedButton) return false
        if (original != other.original) return false
        if (filtered != other.filtered) return false
        if (doG != other.doG) return false
        if (show != other.show) return false
        if (gaussianBlur1 != other.gaussianBlur1) return false
        if (gaussianBlur3 != other.gaussianBlur3) return false
        if (averageGrey != other.averageGrey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // contentDeepHashCode pairs with contentDeepEquals above, so equal grids hash alike. Each
        // field is folded in order with the multiplier 31.
        result = 31 * result + buttons.contentDeepHashCode()
        result = 31 * result + selectedButton.hashCode()
        result = 31 * result + original.hashCode()
        result = 31 * result + filtered.hashCode()
        result = 31 * result + doG.hashCode()
        result = 31 * result + show.hashCode()
        result = 31 * result + gaussianBlur1.hashCode()
        result = 31 * result + gaussianBlur3.hashCode()
        result = 31 * result + averageGrey.hashCode()
        return result
    }

    // Mats print through toShortString, a size and type summary rather than pixel data.
    override fun toString() = "status: $status\n" +
        "buttons: ${buttons.contentDeepToString()}\n" +
        "selectedButton: $selectedButton\n" +
        "original: ${original.toShortString()}\n" +
        "filtered: ${filtered.toShortString()}\n" +
        "doG: ${doG.toShortString()}\n" +
        "show: ${show.toShortString()}\n" +
        "gaussianBlur1: ${gaussianBlur1.toShortString()}\n" +
        "gaussianBlur3: ${gaussianBlur3.toShortString()}\n" +
        "averageGrey: ${averageGrey.toShortString()}"
}
