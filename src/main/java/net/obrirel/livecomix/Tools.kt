/*
 * Shared helpers: two Euclidean lengths, and a routine that stores the global settings as JSON in
 * an app-private file named after the app.
 */
package net.obrirel.livecomix

import android.content.Context
import android.graphics.Point
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.OutputStreamWriter
import kotlin.math.sqrt

fun modulus(p1: Point, p2: org.opencv.core.Point) = sqrt(((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y)))

/**
 * Square root of the sum of squared components, e.g. [3, 4] gives sqrt(9 + 16) = 5, and an empty
 * array gives 0.
 */
fun modulus(v:FloatArray):Float{
    var ret = 0f
    for (el in v) {
        ret += el*el
    }
    return sqrt(ret)
}

@ExperimentalSerializationApi
fun saveSettings(): Boolean {
    var ret = false
    // Any exception, including one from a null App.instance or App.res hitting !!, is caught and
    // makes the result false.
    try {
        val outputSettings = App.instance!!.applicationContext.openFileOutput(App.res!!.getString(R.string.app_name) + ".ini", Context.MODE_PRIVATE)
        val outputStreamWriter = OutputStreamWriter(outputSettings)
        val data = Json.encodeToString(settings)
        outputStreamWriter.write(data)
        outputStreamWriter.close()
        ret = true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}
