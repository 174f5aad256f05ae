package net.obrirel.livecomix

import org.opencv.core.Point

/**
 * @property center: center of the button
 * @property radius: radius of the button (button is assumed to be a circle)
 * @property type: type of the button
 * @constructor Create empty Buttons data: defaults mark an unset button
 */
data class ButtonsData (
    var center:Point = Point (-1.0,-1.0),
    var radius:Double = -1.0,
    var type:ButtonType = ButtonType.NO_BUTTON
){
    /**
     * Compact single line form, used when the button grid is printed.
     */
    override fun toString() = "center: $center, radius: $radius, type: $type"
}
