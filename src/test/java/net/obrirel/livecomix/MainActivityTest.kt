/*
 * Drives MainActivity end to end under Robolectric. Each test builds the activity through start,
 * feeds it a drawn RGBA scene through the camera view's deliverFrame, and checks the returned Mat,
 * the saved LiveComix.ini, started intents, toasts and media-store writes. Taps are aimed at
 * button centres from centre and mapped through the same fit-and-centre scaling the view uses for
 * the picture; each test delivers a frame before it touches. The global settings, statusMessage
 * and LC.deviceOrientation carry over between tests, so reset restores them first, and width and
 * height are changed before start.
 */
package net.obrirel.livecomix

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import kotlinx.serialization.ExperimentalSerializationApi
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.JavaCameraView
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Runs MainActivity as Robolectric starts it from the manifest; the tests play the host side:
 * they grant the camera permission, add the gravity sensor and hand frames to the camera stand-in.
 */
@OptIn(ExperimentalSerializationApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The tests read the saved settings back from this file by looking for JSON pairs such as
     * "negativeImage":true in its text.
     */
    private val settingsFile get() = File(app.filesDir, "LiveComix.ini")
    /**
     * Size of the scene that every frame delivers; centre, middle and touch all scale from these
     * values.
     */
    private var width = 640
    private var height = 480

    @Before
    fun reset() {
        // These globals live outside the activity and outlive it, so each test starts from fresh
        // defaults instead of what the previous test left behind.
        settings = PermanentSettings()
        statusMessage = ""
        LC.deviceOrientation = DeviceOrientation.UNKNOWN
    }

    private fun start(permission: Boolean = true): MainActivity {
        // The grant comes before the activity is built, because the permission text's visibility
        // is already settled when setup returns.
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // setup() runs create, start and resume and makes the activity visible, so views have
        // their sizes before touch reads them.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A grey picture with a light box and a dark disc, not symmetric. */
    private fun scene(): Mat {
        val m = Mat(height, width, CvType.CV_8UC4, Scalar(128.0, 128.0, 128.0, 255.0))
        // At 640*480 the box spans x 160..288 and y 144..336, and the disc sits at (384, 240) with
        // radius 60. Neither shape is mirrored about the centre line, which the front camera test
        // needs.
        Imgproc.rectangle(m, Point(width * 0.25, height * 0.3), Point(width * 0.45, height * 0.7), Scalar(230.0, 230.0, 230.0, 255.0), -1)
        Imgproc.circle(m, Point(width * 0.6, height * 0.5), height / 8, Scalar(30.0, 30.0, 30.0, 255.0), -1)
        return m
    }

    /**
     * deliverFrame runs the activity's frame listener on the scene, and clone gives the test its
     * own copy of the returned pixels.
     */
    private fun MainActivity.frame(): Mat = findViewById<JavaCameraView>(R.id.imgMain).deliverFrame(scene()).clone()

    /** Grey channel of the middle of the picture, where no button is drawn. */
    private fun middle(m: Mat): Mat {
        val c = Mat()
        // At 640*480 this is Rect(160, 120, 320, 240). Only channel 0 is kept, so countNonZero and
        // absdiff work on a single channel.
        Core.extractChannel(m.submat(Rect(width / 4, height / 4, width / 2, height / 2)), c, 0)
        return c
    }

    private fun centre(i: Int, j: Int): Pair<Double, Double> {
        // d is the button radius. At 640*480 it is 40, which gives columns 60, 320, 579 and rows
        // 60, 240, 419 with 1.5 d margins; i picks the column and j the row.
        val d = minOf(width, height) / 12.0
        return Pair(listOf(1.5 * d, width / 2.0, width - 1.5 * d - 1)[i], listOf(1.5 * d, height / 2.0, height - 1.5 * d - 1)[j])
    }

    /** Touches the screen where the picture, scaled to fit the view and centred, shows point (x, y). */
    private fun MainActivity.touch(action: Int, p: Pair<Double, Double>) {
        val v = findViewById<View>(R.id.imgMain)
        val o = IntArray(2)
        v.getLocationOnScreen(o)
        // s fits the whole picture inside the view, and the leftover space is split evenly into
        // bars. For example, a 480*800 view showing 640*480 gives s = 0.75, a picture 360 high and
        // 220-pixel bars, so point (60, 60) lands at (45, 265) from the view's origin.
        val s = minOf(v.width.toDouble() / width, v.height.toDouble() / height)
        val x = o[0] + (v.width - width * s) / 2 + p.first * s
        val y = o[1] + (v.height - height * s) / 2 + p.second * s
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
    }

    private fun MainActivity.tap(p: Pair<Double, Double>) {
        // A press and a release at the same point, which the activity treats as a click on the
        // button underneath.
        touch(MotionEvent.ACTION_DOWN, p)
        touch(MotionEvent.ACTION_UP, p)
    }

    private fun isBlackAndWhite(m: Mat): Boolean {
        val grey = Mat()
        // grey marks pixels strictly between 0 and 255, and there must be none of them. The
        // nonzero count must lie between 1 and total - 1, so the area is neither all black nor all
        // white.
        Core.inRange(m, Scalar(1.0), Scalar(254.0), grey)
        return Core.countNonZero(grey) == 0 && Core.countNonZero(m) in 1 until m.total().toInt()
    }

    private fun assertSamePixels(expected: Mat, actual: Mat) =
        assertEquals(0, Core.countNonZero(Mat().also { Core.absdiff(expected, actual, it) }))

    @Test
    fun startsWithTitleAndBlackFramesWithoutPermission() {
        // Without the grant the activity still starts, shows the permission text and returns black
        // frames.
        val activity = start(permission = false)
        assertTrue(activity.application is App)
        assertEquals("LiveComix by Obrirel", activity.supportActionBar!!.title)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txtPermissions).visibility)
        val out = activity.frame()
        assertEquals(0, Core.countNonZero(middle(out)))
    }

    @Test
    fun frameComesBackAsComicWithButtonsAndMessage() {
        val activity = start()
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.txtPermissions).visibility)
        val out = activity.frame()
        assertEquals(CvType.CV_8UC4, out.type())
        assertTrue(isBlackAndWhite(middle(out)))
        // the COLOURS button at (2,1) has its blue frame
        val (x, y) = centre(2, 1)
        // This checks the pixel three quarters of the radius to the right of the centre. At
        // 640*480 that is pixel (609, 240), which is expected to be pure blue with full alpha in
        // RGBA order.
        val r = minOf(width, height) / 12.0 * 0.75
        assertArrayEquals(doubleArrayOf(0.0, 0.0, 255.0, 255.0), out.get(y.toInt(), (x + r).toInt()), 0.0)
        // Setting the global message makes the next frame draw it in LC.green; more than 1000
        // exactly green pixels show that it was drawn.
        statusMessage = "Picture saved"
        val green = Mat()
        Core.inRange(activity.frame(), LC.green, LC.green, green)
        assertTrue(Core.countNonZero(green) > 1000)
    }

    @Test
    fun coloursButtonInvertsAndSaves() {
        val activity = start()
        val before = middle(activity.frame())
        // (2,1) is the right middle button, COLOURS in the default orientation. One tap sets
        // negativeImage and writes the settings file at once.
        activity.tap(centre(2, 1))
        assertTrue(settings.negativeImage)
        assertTrue(settingsFile.readText().contains("\"negativeImage\":true"))
        val after = middle(activity.frame())
        // Inverting the earlier output must reproduce the new output pixel for pixel.
        Core.bitwise_not(before, before)
        assertSamePixels(before, after)
    }

    @Test
    fun speakerButtonTogglesSound() {
        // With showSecondGallery off, the bottom middle button (1,2) is the speaker.
        settings.showSecondGallery = false
        val activity = start()
        activity.frame()
        activity.tap(centre(1, 2))
        assertFalse(settings.makeNoise)
        assertTrue(settingsFile.readText().contains("\"makeNoise\":false"))
    }

    @Test
    fun cameraButtonSwitchesToMirroredFrontCamera() {
        val activity = start()
        val back = middle(activity.frame())
        // (0,1), the left middle button, switches to the front camera, whose output equals the
        // back camera's flipped about the vertical axis (flip code 1).
        activity.tap(centre(0, 1))
        assertTrue(settings.frontCamera)
        assertTrue(settingsFile.readText().contains("\"frontCamera\":true"))
        val front = middle(activity.frame())
        Core.flip(back, back, 1)
        assertSamePixels(back, front)
    }

    @Test
    fun galleryButtonViewsLastPictureOrNewRecord() {
        val activity = start()
        activity.frame()
        // With no saved URI, the button opens a PNG viewer on a record under the external images
        // collection; substringBeforeLast('/') drops the record id.
        activity.tap(centre(1, 0))
        var intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("image/png", intent.type)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), intent.data.toString().substringBeforeLast('/'))
        // Once a URI is saved, the same button opens exactly that picture.
        settings.uri = "content://media/external/images/media/5"
        activity.tap(centre(1, 0))
        intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse(settings.uri), intent.data)
    }

    @Test
    fun fingerSlidingOffFiresNothing() {
        // With shutter buttons off, a tap off the buttons saves a picture. The empty insert list
        // therefore shows that the release at the centre did not count either.
        settings.shutterButtons = false
        val activity = start()
        activity.frame()
        activity.touch(MotionEvent.ACTION_DOWN, centre(2, 1))
        // Sliding off COLOURS before the release cancels the press.
        activity.touch(MotionEvent.ACTION_MOVE, centre(1, 1))
        activity.touch(MotionEvent.ACTION_UP, centre(1, 1))
        activity.frame()
        assertFalse(settings.negativeImage)
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun tapsMapWithBarsAtTheSides() {
        // A tall, narrow frame leaves bars at the sides. d is 160/12, so centre(2,1) is (139,
        // 320), and that point must still hit COLOURS.
        width = 160
        height = 640
        val activity = start()
        activity.frame()
        activity.tap(centre(2, 1))
        assertTrue(settings.negativeImage)
    }

    @Test
    fun gravityTurnsTheButtonsButNotWhenFlat() {
        val sensorManager = app.getSystemService(SensorManager::class.java)
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
        shadowOf(sensorManager).addSensor(gravity)
        val activity = start()
        activity.frame()
        fun send(vararg v: Float) = shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, v).build())
        // Gravity along -x, -y, +x and +y selects each of the four orientations in turn; the small
        // cross component does not change the result.
        for ((v, orientation) in listOf(
            floatArrayOf(-9.8f, 0.5f, 0f) to DeviceOrientation.REVERSE_PANORAMA,
            floatArrayOf(0.5f, -9.8f, 0f) to DeviceOrientation.REVERSE_PORTRAIT,
            floatArrayOf(9.8f, 0.5f, 0f) to DeviceOrientation.PANORAMA,
            floatArrayOf(0.5f, 9.8f, 0f) to DeviceOrientation.PORTRAIT,
        )) {
            send(*v)
            assertEquals(orientation, LC.deviceOrientation)
        }
        // With gravity mostly along z the device lies flat, and the last orientation, PORTRAIT, is
        // kept.
        send(0.3f, 0.3f, 9.8f)
        assertEquals(DeviceOrientation.PORTRAIT, LC.deviceOrientation)
        // in PORTRAIT the COLOURS button sits at the top middle
        activity.frame()
        activity.tap(centre(1, 0))
        assertTrue(settings.negativeImage)
    }

    @Test
    fun frameDataPrintsShortForm() {
        start()
        val f = FrameData()
        // For a 640*480 frame the show Mat has 480 rows and 640 columns, 307200 pixels of 4 bytes
        // each. The first button sits at (60, 60) with radius 40, matching centre(0, 0).
        initialiseFrameData(f, 640, 480)
        val text = f.toString()
        assertTrue(text, text.contains("show: 480*640*CV_8UC4 = 307200*4 = 1228800"))
        assertTrue(text, text.contains("[center: {60.0, 60.0}, radius: 40.0, type: NO_BUTTON, "))
    }

    /** Takes a picture in PORTRAIT and reads the PNG back from the media store. */
    private fun savedPicture(activity: MainActivity, at: Pair<Double, Double>): Pair<Mat, android.graphics.Bitmap> {
        val png = ByteArrayOutputStream()
        val resolver = shadowOf(activity.contentResolver)
        // The first record the media store insert creates here has id 1, as the settings.uri check
        // in the shutter test shows, so the PNG written to it lands in png.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), png)
        activity.frame()
        // PORTRAIT is set after the first frame and before the tap, so the picture is saved
        // turned.
        LC.deviceOrientation = DeviceOrientation.PORTRAIT
        activity.tap(at)
        // The frame after the tap is returned beside the decoded PNG so the caller can compare
        // them.
        val out = activity.frame()
        return Pair(out, BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()))
    }

    @Test
    fun shutterSavesTurnedComicPicture() {
        val activity = start()
        val (out, bitmap) = savedPicture(activity, centre(0, 0))
        // The saved bitmap swaps the frame's sides: with the defaults it is 480 wide and 640 high.
        assertEquals(height, bitmap.width)
        assertEquals(width, bitmap.height)
        // PORTRAIT turns the picture clockwise; rows 200 to 280 hold the status message
        val seen = mutableSetOf<Int>()
        // Bitmap pixel (x, y) matches output row height - 1 - x, column y; for x = 120 that is row
        // 359. Rows 200 to 280 are skipped, and every third pixel is sampled.
        for (x in 120 until 360 step 3) for (y in 170 until 470 step 3) if (height - 1 - x !in 200..280) {
            // The low byte of an ARGB pixel is blue, and it is compared with channel 0 of the
            // output.
            val grey = bitmap.getPixel(x, y) and 0xff
            assertEquals(out.get(height - 1 - x, y)[0], grey.toDouble(), 0.0)
            seen += grey
        }
        // Both black and white must appear, and no other value.
        assertEquals(setOf(0, 255), seen)
        assertEquals("content://media/external/images/media/1", settings.uri)
        assertEquals("Picture saved", statusMessage)
    }

    @Test
    fun tapOffTheButtonsSavesWithoutShutterButtons() {
        // (1,1) is not a button, so with shutter buttons off the tap itself saves. A bitmap height
        // equal to the frame width shows that a turned picture was saved.
        settings.shutterButtons = false
        val activity = start()
        val (_, bitmap) = savedPicture(activity, centre(1, 1))
        assertEquals(width, bitmap.height)
    }

    @Test
    fun failedInsertShowsToastAndKeepsUri() {
        // Under the media authority this provider answers every insert with null, so the save
        // cannot create its record.
        ShadowContentResolver.registerProviderInternal("media", ReadMeProvider())
        settings.uri = "content://media/external/images/media/5"
        val activity = start()
        activity.frame()
        activity.tap(centre(0, 0))
        activity.frame()
        // Idling the main looper runs the posted work, including the toast, before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Error saving the picture: Failed to create new MediaStore record.", ShadowToast.getTextOfLatestToast())
        assertEquals("content://media/external/images/media/5", settings.uri)
        // After a failed save, later frames are still processed into black and white.
        assertTrue(isBlackAndWhite(middle(activity.frame())))
    }

    private fun MainActivity.pick(item: Int): Any? {
        // Idling lets the fragment transaction started by the menu commit before the container is
        // read.
        shadowOf(this).clickMenuItem(item)
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.fraFragment)
    }

    @Test
    fun menuOpensAndClosesScreens() {
        val activity = start()
        // Picking the item of the open screen closes it. Picking the other item replaces the open
        // screen and leaves a single back-stack entry.
        assertTrue(activity.pick(R.id.mnuSettings) is SettingsFragment)
        assertNull(activity.pick(R.id.mnuSettings))
        assertTrue(activity.pick(R.id.mnuAbout) is AboutFragment)
        assertNull(activity.pick(R.id.mnuAbout))
        activity.pick(R.id.mnuAbout)
        assertTrue(activity.pick(R.id.mnuSettings) is SettingsFragment)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun settingsScreenSavesAndNextStartReadsBack() {
        val activity = start()
        activity.pick(R.id.mnuSettings)
        // This check box shows the opposite of shuttersInCorners: it is unchecked by default, and
        // clicking it stores false.
        val corners = activity.findViewById<CheckBox>(R.id.chkShuttersNotInCorners)
        assertFalse(corners.isChecked)
        assertTrue(activity.findViewById<CheckBox>(R.id.chkMakeNoise).isChecked)
        corners.performClick()
        activity.findViewById<CheckBox>(R.id.chkNegativeImage).performClick()
        assertTrue(settingsFile.readText().contains("\"negativeImage\":true"))
        assertTrue(settingsFile.readText().contains("\"shuttersInCorners\":false"))
        // Fresh defaults followed by a new start show that the values come back from the file.
        settings = PermanentSettings()
        start()
        assertTrue(settings.negativeImage)
        assertFalse(settings.shuttersInCorners)
    }

    @Test
    fun aboutScreenOpensTheReadMe() {
        val activity = start()
        activity.pick(R.id.mnuAbout)
        assertEquals("Version 1.1.1", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.txtThanks).text.contains("Thanks to Maria Bianchi."))
        // The read-me opens as a PDF through ReadMeProvider's content URI, with read permission
        // granted to the viewer.
        activity.findViewById<Button>(R.id.cmdReadMe).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("application/pdf", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(Uri.parse("content://net.obrirel.livecomix.provider/ReadMe.pdf"), intent.data)
        // Reading that URI through the resolver returns the asset's bytes, which are compared with
        // the file in the source tree.
        val bytes = app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() }
        assertArrayEquals(File("src/main/assets/ReadMe.pdf").readBytes(), bytes)
    }
}
