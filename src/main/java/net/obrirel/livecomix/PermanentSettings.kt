/*
 * Holds the user's persistent options as a serializable value; every field has a default, so
 * decoding can fill in keys that are absent, and toString lists each field as name: value.
 */
package net.obrirel.livecomix

import kotlinx.serialization.Serializable

@Serializable
data class PermanentSettings (
               var frontCamera: Boolean = false,
               var makeNoise: Boolean = true,
               var negativeImage: Boolean = false,
               var showSecondGallery: Boolean = true,
               var shutterButtons: Boolean = true,
               var shuttersInCorners: Boolean = true,
               var uri: String = ""
               ) {
    override fun toString(): String {
        return "frontCamera: ${frontCamera}, makeNoise: ${makeNoise}," +
                " negativeImage: ${negativeImage}, showSecondGallery: ${showSecondGallery}," +
                " shutterButtons: ${shutterButtons}, shuttersInCorners: $shuttersInCorners, uri: $uri"
    }
}
