/*
 * Touch sets SAVING_REQUESTED; the next frame saves and resets it to OK.
 */
package net.obrirel.livecomix

enum class FrameStatus {
    OK, SAVING_REQUESTED
}
