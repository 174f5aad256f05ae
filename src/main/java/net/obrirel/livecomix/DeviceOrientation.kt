/*
 * Set from gravity readings; UNKNOWN stays until a usable reading arrives.
 */
package net.obrirel.livecomix

enum class DeviceOrientation {
    UNKNOWN, PANORAMA, PORTRAIT, REVERSE_PANORAMA, REVERSE_PORTRAIT
}
