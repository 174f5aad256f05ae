/*
 * Kinds of grid button; NO_BUTTON cells are never selected by touch.
 */
package net.obrirel.livecomix

enum class ButtonType{
    SHUTTER, CAMERA, COLOURS, GALLERY, SPEAKER, NO_BUTTON
}
