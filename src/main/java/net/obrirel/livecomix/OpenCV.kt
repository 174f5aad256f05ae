/*
 * Turns camera frames into a black-and-white comic-style picture and paints a 3x3 grid of
 * on-screen buttons and an optional status message over it. It also rotates frames and saves them
 * to the gallery. initialiseSigmoid and initialiseFrameData must run first, because they create
 * LC.sigmoid and the FrameData buffers. For each frame, filterFrame fills f.doG from f.original,
 * and then prepareOutputFrame converts f.doG into the four-channel f.show and draws on it. The
 * drawing code reads the shared settings, statusMessage and LC.deviceOrientation, and rotateButton
 * turns each square icon in place after it is drawn.
 */
package net.obrirel.livecomix

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Copies first so that f.original is never changed. Every later step works in place on f.filtered,
 * and the result ends up in f.doG.
 */
internal fun filterFrame(f: FrameData) {
    f.original.copyTo(f.filtered)
    evaluateAutogamma(f.filtered)
    Core.LUT(f.filtered, LC.sigmoid, f.filtered)
    evaluateDoG(f)
}
/**
 * Buttons are indexed as buttons[x][y]: the first index sets the column and the second the row.
 * For a 1920x1080 frame the radius is 1080 / 12 = 90. The centres fall 135 px in from each edge,
 * giving x = 135, 960, 1784 and y = 135, 540, 944.
 */
internal fun initialiseFrameData(f: FrameData, w: Int, h: Int) {
    f.filtered = Mat(h, w, CvType.CV_8UC1)
    f.doG = Mat(h, w, CvType.CV_8UC1)
    f.show = Mat(h, w, CvType.CV_8UC4)
    f.gaussianBlur1 = Mat(h, w, CvType.CV_8UC1)
    f.gaussianBlur3 = Mat(h, w, CvType.CV_8UC1)
    // This constant 128 frame is the offset evaluateDoG adds, so that differences centre on
    // mid-grey instead of saturating at 0.
    f.averageGrey = Mat(h, w, CvType.CV_8UC1, Scalar(128.0))
    // The size is read from f.show, so f.show has to be allocated before this line.
    val radius = minOf(f.show.width(), f.show.height()) / 12.0
    for (j in 0..2) f.buttons[j][0].center.y = 1.5 * radius
    for (j in 0..2) f.buttons[j][1].center.y = f.show.height() / 2.0
    for (j in 0..2) f.buttons[j][2].center.y = f.show.height() - 1.5 * radius - 1
    for (i in 0..2) f.buttons[0][i].center.x = 1.5 * radius
    for (i in 0..2) f.buttons[1][i].center.x = f.show.width() / 2.0
    for (i in 0..2) f.buttons[2][i].center.x = f.show.width() - 1.5 * radius - 1
    for (i in 0..2) for (j in 0..2) f.buttons[i][j].radius = radius
}
// Builds the sigmoid contrast lookup table used by filterFrame
internal fun initialiseSigmoid() {
    // Core.LUT needs exactly 256 entries for 8-bit input, which matches this 256x1 table.
    LC.sigmoid = Mat(256, 1, CvType.CV_8U)
    val steepness = 2.5
    val expSteepness = exp(steepness)
    val shift = 0.5
    val sig = ByteArray(LC.sigmoid.total().toInt())
    // Trace of the ends: for i = 0 the ln term is ln(e^2.5) / 5 = 0.5, so 0.5 - 0.5 gives 0. For i
    // = 255 the term is ln(1/e^2.5) / 5 = -0.5, giving 255. toInt truncates, and toByte keeps the
    // low 8 bits, which the unsigned Mat reads back as 0..255.
    for (i in 0..sig.lastIndex)
            // Inverse logistic curve centred on 0.5: input 0 maps to 0, 127 to about 127, 255 to
            // 255. Values near the ends are pushed apart from the middle less than mid-tones,
            // raising mid-range contrast; steepness sets how strong that is.
            sig[i] = (255 * (shift - ln((1.0 + expSteepness) / (1.0 + (expSteepness - 1.0) * (i / 255.0)) - 1) / (2 * steepness))).toInt().toByte()
    LC.sigmoid.put(0, 0, sig)
}
/**
 * Types are set first, so that each icon below matches the current orientation. Copying f.doG into
 * f.show on every frame also wipes the previous frame's icons.
 */
internal fun prepareOutputFrame(f: FrameData) {
    setButtonsType(f)
    Imgproc.cvtColor(f.doG, f.show, Imgproc.COLOR_GRAY2BGRA)
    for (x in 0..2) for (y in 0..2) {
        val b = f.buttons[x][y]
        val sel = f.selectedButton.x == x && f.selectedButton.y == y
        when (b.type) {
            ButtonType.SHUTTER -> drawShutter(f.show, b.center, b.radius, sel)
            // Square icons get a half-side of 0.75 of the button radius. rotateButton then turns a
            // region of that size.
            ButtonType.CAMERA -> drawSwitchCamera(f.show, b.center, 0.75 * b.radius, LC.deviceOrientation, sel)
            ButtonType.GALLERY -> drawOpenGallery(f.show, b.center, 0.75 * b.radius, LC.deviceOrientation, sel)
            ButtonType.COLOURS -> drawInvertColours(f.show, b.center, 0.75 * b.radius, LC.deviceOrientation, sel)
            ButtonType.SPEAKER -> drawSpeaker(f.show, b.center, b.radius * 0.75, LC.deviceOrientation, sel)
            else -> {}
        }
    }
    // Drawn last, so the message sits above any button it overlaps.
    if (statusMessage.isNotEmpty()) writeStatusMessage(f.show, LC.deviceOrientation)
}
/**
 * Always returns a new Mat. A transpose followed by flip code 1 turns the image 90° clockwise, a
 * transpose followed by code 0 turns it 90° anticlockwise, and code -1 turns it 180°. The front
 * camera image is also mirrored left to right.
 */
internal fun rotateFrame(m: Mat, devOr: DeviceOrientation): Mat {
    var rotM = Mat()
    when (devOr) {
        DeviceOrientation.PORTRAIT -> Core.flip(m.t(), rotM, 1)
        DeviceOrientation.REVERSE_PANORAMA -> Core.flip(m, rotM, -1)
        DeviceOrientation.REVERSE_PORTRAIT -> Core.flip(m.t(), rotM, 0)
        else -> rotM = m.clone()
    }
    if (settings.frontCamera) Core.flip(rotM, rotM, 1)
    return rotM
}
/**
 * Returns "OK" on success; otherwise it returns a short error text. The Mat must be RGBA or
 * greyscale 8-bit so that matToBitmap can fill the ARGB_8888 bitmap.
 */
internal fun saveFrame(m: Mat, context: Context): String {
    var outputStream: OutputStream? = null
    var uri: Uri? = null
    try {
        val bitmap = Bitmap.createBitmap(m.cols(), m.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(m, bitmap)
        val filename = "${context.getString(R.string.app_name)} ${SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(Calendar.getInstance().time)}.png"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.SIZE, bitmap.byteCount)
            put(MediaStore.MediaColumns.TITLE, filename)
            // The owner and relative-path columns exist only from API 29, so older devices get
            // just the name, type, size and title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "${context.getString(R.string.app_name)} ${context.getString(R.string.app_by)}")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}${File.separator}${context.getString(R.string.app_name)}")
            }
        }
        // On either null result the early return still runs the finally block, where outputStream
        // is null and nothing is closed.
        uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return "Failed to create new MediaStore record."
        outputStream = context.contentResolver.openOutputStream(uri) ?: return "Failed to get output stream."
        // A false result from compress becomes an IOException, so it follows the same cleanup path
        // as a write error.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) throw IOException("Failed to save image.")
    } catch (e: IOException) {
        e.printStackTrace()
        // Removes the record that was created but not filled, so the gallery does not list an
        // empty entry.
        if (uri != null) context.contentResolver.delete(uri, null, null)
        return e.toString()
    } finally {
        outputStream?.close()
    }
    // This line is reached only after compress succeeded.
    settings.uri = uri?.toString() ?: ""
    return "OK"
}
/**
 * Mat.toString starts with "Mat [ " (6 characters), and the text is cut before ", isCont=". For
 * example, a 1080x1920 single-channel Mat gives "1080*1920*CV_8UC1 = 2073600*1 = 2073600".
 */
internal fun Mat.toShortString(m: Mat = this): String {
    val t = m.toString()
    val index = t.indexOf(", isCont=")
    return t.substring(6, index) + " = ${m.total()}*${m.channels()} = " + m.total() * m.channels()
}

/**
 * Fills the four-point outline c, pL, pC, pR. The tip pC lies r along angle, and pL and pR lie at
 * ±120°, so the notch at c gives an arrowhead. Image y grows downward, so angle 0 points right and
 * PI/2 points down.
 */
private fun drawArrow(m: Mat, c: Point, angle: Double, r: Double, colour: Scalar) {
    val locAlfa = angle + 2 * PI / 3
    val locBeta = angle - 2 * PI / 3
    val pL = Point(c.x + r * cos(locAlfa), c.y + r * sin(locAlfa))
    val pC = Point(c.x + r * cos(angle), c.y + r * sin(angle))
    val pR = Point(c.x + r * cos(locBeta), c.y + r * sin(locBeta))
    val contour = listOf(MatOfPoint(c, pL, pC, pR))
    Imgproc.fillPoly(m, contour, colour, Imgproc.LINE_AA)
}
/**
 * The left half is painted in the background colour and the right half in the foreground colour.
 * Each half then gets an arrow in the other half's colour, pointing across.
 */
private fun drawInvertColours(m: Mat, c: Point, r: Double, devOr: DeviceOrientation, selected: Boolean) {
    val bkgCol = if (selected) LC.green else if (settings.negativeImage) LC.black else LC.white
    val fgCol = if (settings.negativeImage) LC.white else LC.black
    val lW = (r / 16).roundToInt()
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x, c.y + r), bkgCol, Imgproc.FILLED)
    Imgproc.rectangle(m, Point(c.x, c.y - r), Point(c.x + r, c.y + r), fgCol, Imgproc.FILLED)
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), LC.blue, lW, Imgproc.LINE_AA)
    drawArrow(m, Point(c.x + r / 3, c.y + r / 3), 0.0 * PI, r / 3, bkgCol)
    // This bar is the shaft of the right-pointing arrow. It runs from the centre line to the
    // arrow's base.
    Imgproc.rectangle(m, Point(c.x - lW, c.y + r / 3 - lW), Point(c.x + r / 3 + lW, c.y + r / 3 + lW), bkgCol, Imgproc.FILLED)
    drawArrow(m, Point(c.x - r / 3, c.y - r / 3), 1.0 * PI, r / 3, fgCol)
    Imgproc.rectangle(m, Point(c.x - r / 3 - lW, c.y - r / 3 - lW), Point(c.x + lW, c.y - r / 3 + lW), fgCol, Imgproc.FILLED)
    rotateButton(m, c, r, devOr)
}
/**
 * Draws two line pairs as hills and a small circle as a sun inside a bordered square.
 */
private fun drawOpenGallery(m: Mat, c: Point, r: Double, devOr: DeviceOrientation, selected: Boolean) {
    val bkgCol = if (selected) LC.green else if (settings.negativeImage) LC.black else LC.white
    val fgCol = if (settings.negativeImage) LC.white else LC.black
    val lW = (r / 16).roundToInt()
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), bkgCol, Imgproc.FILLED)
    val c2 = listOf(
            MatOfPoint(Point(c.x - r, c.y + 0.8 * r), Point(c.x - 0.6 * r, c.y + 0.4 * r)),
            MatOfPoint(Point(c.x - 0.6 * r, c.y + 0.4 * r), Point(c.x, c.y + r)),
            MatOfPoint(Point(c.x - 0.3 * r, c.y + 0.7 * r), Point(c.x + 0.5 * r, c.y - 0.1 * r)),
            MatOfPoint(Point(c.x + 0.5 * r, c.y - 0.1 * r), Point(c.x + r, c.y + 0.4 * r)),
    )
    Imgproc.polylines(m, c2, false, fgCol, lW, Imgproc.LINE_AA)
    Imgproc.circle(m, Point(c.x - r / 3, c.y - r / 3), (r / 5).roundToInt(), fgCol, lW, Imgproc.LINE_AA)
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), LC.blue, lW, Imgproc.LINE_AA)
    rotateButton(m, c, r, devOr)
}
/**
 * Not passed to rotateButton, because a circle looks the same in any orientation. When selected,
 * the whole disc is filled green instead of drawing the inner blue ring.
 */
private fun drawShutter(m: Mat, c: Point, r: Double, selected: Boolean) {
    val col = if (selected) LC.green else if (settings.negativeImage) LC.black else LC.white
    val lW = (r / 16).roundToInt()
    Imgproc.circle(m, c, (0.9 * r).roundToInt(), col, 2 * lW)
    if (selected)
        Imgproc.circle(m, c, r.roundToInt(), col, Imgproc.FILLED)
    else
        Imgproc.circle(m, c, (0.8 * r).roundToInt(), LC.blue, lW, Imgproc.LINE_AA)
    Imgproc.circle(m, c, r.roundToInt(), LC.blue, lW, Imgproc.LINE_AA)
}
/**
 * The left half holds a speaker cone polygon. The right side shows sound arcs when
 * settings.makeNoise is on, or an X when it is off.
 */
private fun drawSpeaker(m: Mat, c: Point, r: Double, devOr: DeviceOrientation, selected: Boolean) {
    val bkgCl = if (selected) LC.green else if (settings.negativeImage) LC.black else LC.white
    val spkCl = if (settings.negativeImage) LC.white else LC.black
    val spkr = 0.75 * r
    val lW = (r / 16).roundToInt()
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), bkgCl, Imgproc.FILLED)
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), LC.blue, lW, Imgproc.LINE_AA)
    val cntr = listOf(MatOfPoint(Point(c.x - spkr, c.y + 0.375 * spkr),
            Point(c.x - 0.6 * spkr, c.y + 0.375 * spkr),
            Point(c.x, c.y + spkr),
            Point(c.x, c.y - spkr),
            Point(c.x - 0.6 * spkr, c.y - 0.375 * spkr),
            Point(c.x - spkr, c.y - 0.375 * spkr)
    ))
    Imgproc.fillPoly(m, cntr, spkCl, Imgproc.LINE_AA)
    if (settings.makeNoise) {
        val axs0 = Size(0.54 * spkr, 0.54 * spkr)
        // Angles from -45° to 45° keep the arcs on the right of the centre, in front of the cone.
        Imgproc.ellipse(m, c, axs0, 0.0, -45.0, 45.0, spkCl, 2 * lW, Imgproc.LINE_AA)
        val axs1 = Size(spkr * 0.92, spkr * 0.92)
        Imgproc.ellipse(m, c, axs1, 0.0, -45.0, 45.0, spkCl, 2 * lW, Imgproc.LINE_AA)
    } else {
        val polyX = listOf(
                MatOfPoint(Point(c.x + 0.38 * spkr, c.y - 0.27 * spkr), Point(c.x + 0.92 * spkr, c.y + 0.27 * spkr)),
                MatOfPoint(Point(c.x + 0.38 * spkr, c.y + 0.27 * spkr), Point(c.x + 0.92 * spkr, c.y - 0.27 * spkr)),
        )
        Imgproc.polylines(m, polyX, false, spkCl, 2 * lW, Imgproc.LINE_AA)
    }
    rotateButton(m, c, r, devOr)
}
/**
 * Draws a camera body and two arcs, 60°–180° and 240°–360°, cut out in the background colour. The
 * arrow at the left end points up and the one at the right end points down, so together they show
 * a clockwise turn.
 */
private fun drawSwitchCamera(m: Mat, c: Point, r: Double, devOr: DeviceOrientation, selected: Boolean) {
    val bkgCol = if (selected) LC.green else if (settings.negativeImage) LC.black else LC.white
    val s = 0.75 * r
    val sh = 0.5 * r
    val fgCol = if (settings.negativeImage) LC.white else LC.black
    val rArr = 0.3 * r
    val lW = (r / 16).roundToInt()
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), bkgCol, Imgproc.FILLED)
    Imgproc.rectangle(m, Point(c.x - r, c.y - r), Point(c.x + r, c.y + r), LC.blue, lW, Imgproc.LINE_AA)
    val cameraBody = listOf(MatOfPoint(
            Point(c.x - s, c.y + sh), Point(c.x - s, c.y - sh), Point(c.x - s / 2, c.y - sh),
            Point(c.x - s / 2 + sh / 4, c.y - 1.25 * sh), Point(c.x + s / 2 - sh / 4, c.y - 1.25 * sh),
            Point(c.x + s / 2, c.y - sh), Point(c.x + s, c.y - sh), Point(c.x + s, c.y + sh)
    ))
    Imgproc.fillPoly(m, cameraBody, fgCol, Imgproc.LINE_AA)
    val axs = Size(rArr, rArr)
    Imgproc.ellipse(m, c, axs, 0.0, 2 * 30.0, 2 * 90.0, bkgCol, lW, Imgproc.LINE_AA)
    Imgproc.ellipse(m, c, axs, 0.0, 2 * 120.0, 2 * 180.0, bkgCol, lW, Imgproc.LINE_AA)
    drawArrow(m, Point(c.x - rArr, c.y), -PI / 2, rArr / 1.5, bkgCol)
    drawArrow(m, Point(c.x + rArr, c.y), PI / 2, rArr / 1.5, bkgCol)
    rotateButton(m, c, r, devOr)
}
// Applies a gamma curve that maps the mean brightness to mid-grey
private fun evaluateAutogamma(m: Mat) {
    // Solves (mean/255)^gamma = 0.5. For example, a mean of 64 gives gamma ≈ -0.301 / -0.600 ≈
    // 0.50, and 0.251^0.50 ≈ 0.5, so the mean lands near 127. A mean of 0 gives gamma 0, which
    // maps every input to 255.
    val gamma = log(0.5, 10.0) / log((Core.mean(m).`val`[0] / 255), 10.0)
    val lut = Mat(1, 256, CvType.CV_8UC1)
    val bytes = ByteArray(lut.total().toInt() * lut.channels())
    for (i in 0..<lut.cols())
        bytes[i] = (255 * (i / 255.0).pow(gamma)).toInt().toByte()
    lut.put(0, 0, bytes)
    Core.LUT(m, lut, m)
}
// Difference of Gaussians around mid-grey, thresholded to black and white
private fun evaluateDoG(f: FrameData) {
    // With Size() the kernel size is derived from each sigma, 1 and 3.
    Imgproc.GaussianBlur(f.filtered, f.gaussianBlur1, Size(), 1.0)
    Imgproc.GaussianBlur(f.filtered, f.gaussianBlur3, Size(), 3.0)
    // The 8-bit add and subtract saturate. Halving both blurs keeps 128 + b1/2 - b3/2 inside
    // 0..255. For example, b1 = 200 and b3 = 160 give 148, which ends up white, while b1 = 60 and
    // b3 = 100 give 108, which ends up black.
    Core.divide(f.gaussianBlur1, Scalar(2.0), f.gaussianBlur1)
    Core.divide(f.gaussianBlur3, Scalar(2.0), f.gaussianBlur3)
    Core.add(f.averageGrey, f.gaussianBlur1, f.doG)
    Core.subtract(f.doG, f.gaussianBlur3, f.doG)
    // A light 3x3 blur removes single-pixel speckle before the threshold.
    Imgproc.GaussianBlur(f.doG, f.doG, Size(3.0, 3.0), 0.0)
    // A binary threshold, so pixels above 125 become 255 and the rest 0. Using 125 instead of 128
    // leaves flat areas, which land near 128, white.
    Imgproc.threshold(f.doG, f.doG, 125.0, 255.0, Imgproc.THRESH_BINARY)
    // Inverted after the threshold, so the picture stays purely 0 or 255.
    if (settings.negativeImage) Core.bitwise_not(f.doG, f.doG)
}
// Turns the button's square area to match the device orientation
private fun rotateButton(m: Mat, c: Point, r: Double, devOr: DeviceOrientation) {
    // The square of side 2r around c covers the icon. With the 0.75 radius scale and centres 1.5
    // radius in from the edges, it lies inside the frame. Submats share data with m, and t() makes
    // a separate copy, so flipping into the same region does not read pixels it has already
    // written.
    val roi = Rect((c.x - r).roundToInt(), (c.y - r).roundToInt(), (2 * r).roundToInt(), (2 * r).roundToInt())
    when (devOr) {
        DeviceOrientation.PORTRAIT -> Core.flip(m.submat(roi).t(), m.submat(roi), 0)
        DeviceOrientation.REVERSE_PORTRAIT -> Core.flip(m.submat(roi).t(), m.submat(roi), 1)
        DeviceOrientation.REVERSE_PANORAMA -> Core.flip(m.submat(roi), m.submat(roi), -1)
        else -> {}
    }
}
/**
 * Each Point names a [x][y] cell whose position follows the device orientation. In both branches
 * all eight outer cells get a type, and the centre cell (1,1) is never set here.
 */
private fun setButtonsType(f: FrameData) {
    val tR: android.graphics.Point
    val tL: android.graphics.Point
    val bR: android.graphics.Point
    val bL: android.graphics.Point
    val rT: android.graphics.Point
    val lT: android.graphics.Point
    val lB: android.graphics.Point
    val rB: android.graphics.Point
    when (LC.deviceOrientation) {
        DeviceOrientation.PORTRAIT -> {
            tR = android.graphics.Point(1, 0); tL = android.graphics.Point(2, 1)
            bR = android.graphics.Point(0, 0); bL = android.graphics.Point(2, 0)
            rT = android.graphics.Point(0, 1); lT = android.graphics.Point(1, 2)
            lB = android.graphics.Point(2, 2); rB = android.graphics.Point(0, 2)
        }
        DeviceOrientation.REVERSE_PORTRAIT -> {
            tR = android.graphics.Point(1, 2); tL = android.graphics.Point(0, 1)
            bR = android.graphics.Point(2, 2); bL = android.graphics.Point(0, 2)
            rT = android.graphics.Point(2, 1); lT = android.graphics.Point(1, 0)
            lB = android.graphics.Point(0, 0); rB = android.graphics.Point(2, 0)
        }
        DeviceOrientation.REVERSE_PANORAMA -> {
            tR = android.graphics.Point(0, 1); tL = android.graphics.Point(1, 0)
            bR = android.graphics.Point(0, 2); bL = android.graphics.Point(0, 0)
            rT = android.graphics.Point(1, 2); lT = android.graphics.Point(2, 1)
            lB = android.graphics.Point(2, 0); rB = android.graphics.Point(2, 2)
        }
        else -> {
            tR = android.graphics.Point(2, 1); tL = android.graphics.Point(1, 2)
            bR = android.graphics.Point(2, 0); bL = android.graphics.Point(2, 2)
            rT = android.graphics.Point(1, 0); lT = android.graphics.Point(0, 1)
            lB = android.graphics.Point(0, 2); rB = android.graphics.Point(0, 0)
        }
    }
    // In corner mode, shutters (or no button) take the four corners, and the edge midpoints get
    // the colour, gallery, second-gallery-or-speaker and camera buttons.
    if (settings.shuttersInCorners) {
        for (i in 0..2 step 2) for (j in 0..2 step 2) f.buttons[i][j].type = if (settings.shutterButtons) ButtonType.SHUTTER else ButtonType.NO_BUTTON
        f.buttons[tR.x][tR.y].type = ButtonType.COLOURS
        f.buttons[rT.x][rT.y].type = ButtonType.GALLERY
        f.buttons[tL.x][tL.y].type = if (settings.showSecondGallery) ButtonType.GALLERY else ButtonType.SPEAKER
        f.buttons[lT.x][lT.y].type = ButtonType.CAMERA
    } else {
        // i / 2 and i % 3 for i = 1..4 give (0,1), (1,2), (1,0) and (2,1): the four edge
        // midpoints. The corners then hold the other buttons.
        for (i in 1..4) f.buttons[i / 2][i % 3].type = if (settings.shutterButtons) ButtonType.SHUTTER else ButtonType.NO_BUTTON
        f.buttons[bR.x][bR.y].type = if (settings.showSecondGallery) ButtonType.GALLERY else ButtonType.SPEAKER
        f.buttons[rB.x][rB.y].type = ButtonType.GALLERY
        f.buttons[bL.x][bL.y].type = ButtonType.COLOURS
        f.buttons[lB.x][lB.y].type = ButtonType.CAMERA
    }
}
/**
 * The line thickness is (round(scale) * 3) / 2 in integer maths, so a scale of 2.4 gives 3.
 */
private fun writeStatusMessage(m: Mat, devOr: DeviceOrientation) {
    val font = Imgproc.FONT_HERSHEY_PLAIN
    val spacing = 1.2
    var fontScale = 1.0
    var textSize = Imgproc.getTextSize(statusMessage, font, fontScale, (fontScale.roundToInt() * 3) / 2, null)
    // Grow the text until it covers at least a third of the frame width
    while (textSize.width < m.width() / 3) {
        fontScale *= 1.05
        textSize = Imgproc.getTextSize(statusMessage, font, fontScale, (fontScale.roundToInt() * 3) / 2, null)
    }
    // For a 1920-wide frame the text grows to at least 640 px, giving a margin lW of 40 px around
    // it in the green box.
    val lW = (textSize.width / 16).roundToInt()
    val pTL = Point(m.width() / 2.0 - textSize.width / 2.0 - lW, m.height() / 2.0 - textSize.height / 2.0 -  lW)
    val pBR = Point(pTL.x + textSize.width.roundToInt() + 2 * lW - 1, pTL.y + textSize.height.roundToInt() + 2 * lW - 1)
    Imgproc.rectangle(m, pTL, pBR, LC.green, Imgproc.FILLED)
    Imgproc.putText(m, statusMessage, Point(pTL.x + spacing * lW, pTL.y + textSize.height + spacing * lW), font, fontScale, LC.black, (fontScale.roundToInt() * 3) / 2, Imgproc.LINE_AA)
    // The box is centred, so flipping it in place turns the text 180° without moving it. Other
    // orientations leave the text unrotated.
    if (devOr == DeviceOrientation.REVERSE_PANORAMA) Core.flip(m.submat(Rect(pTL, pBR)), m.submat(Rect(pTL, pBR)), -1)
}
