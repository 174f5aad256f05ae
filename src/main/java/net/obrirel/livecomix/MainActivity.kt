/*
 * Runs the camera screen. OpenCV's camera view hands each frame to onCameraFrame, which filters
 * it, saves it on request and returns the image to display. Touches on a 3×3 button grid toggle
 * settings, switch cameras, open the gallery or request a save. A single FrameData, created in
 * onCameraViewStarted, is shared by the touch, sensor and frame callbacks. onSensorChanged keeps
 * LC.deviceOrientation current so saved images are rotated to match how the device is held.
 * Settings are read from a JSON file at start. The menu toggles a settings or about fragment.
 */
package net.obrirel.livecomix

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaActionSound
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuCompat
import androidx.fragment.app.FragmentManager

import java.io.File
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

import net.obrirel.livecomix.databinding.ActivityMainBinding

import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.OpenCVLoader
import org.opencv.core.Core
import org.opencv.core.Mat

/**
 * Replaced by the JSON read in onCreate; if reading or parsing fails, the PermanentSettings()
 * defaults stay.
 */
var settings = PermanentSettings()
/**
 * Holds the saved-frame text after a successful save; a timer clears it one second later.
 */
var statusMessage = ""

/**
 * The activity is its own touch, camera-frame and sensor listener, so all three callbacks share
 * the frame and settings held here.
 */
@ExperimentalSerializationApi
class MainActivity : AppCompatActivity(), View.OnTouchListener, CameraBridgeViewBase.CvCameraViewListener2, SensorEventListener {
    private lateinit var binding: ActivityMainBinding
    private lateinit var openCvCameraView: CameraBridgeViewBase
    private lateinit var sensorManager: SensorManager

    /**
     * Collects permissions that are still missing at start; only CAMERA is checked.
     */
    private val listOfPermissions: MutableList<String> = mutableListOf()
    /**
     * Assigned in onCameraViewStarted and required by onTouch and onCameraFrame; onSensorChanged
     * checks isInitialized before using it.
     */
    private lateinit var frame: FrameData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        supportActionBar?.title = getString(R.string.app_name)+" "+getString(R.string.app_by)

        // Request Permission for camera use
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            listOfPermissions.add(Manifest.permission.CAMERA)
        // While the permission notice is visible, onCameraFrame returns a black frame instead of
        // filtered output.
        if(listOfPermissions.isNotEmpty()) {
            binding.txtPermissions.visibility = View.VISIBLE
            this.requestPermissions(listOfPermissions.toTypedArray(), 0)
        }

        // The settings file lives in internal storage, named app_name plus ".ini", and holds JSON.
        // Any failure, including the missing file on a first run, keeps the defaults.
        try {
            @Suppress("BlockingMethodInNonBlockingContext")
            settings = Json.decodeFromString(PermanentSettings.serializer(), File(this.filesDir.toString()+File.separator + getString(R.string.app_name) + ".ini").readText())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Setup of OpenCv Camera View
        openCvCameraView = findViewById(R.id.imgMain)
        openCvCameraView.visibility = CameraBridgeViewBase.VISIBLE
        // Routes onCameraViewStarted, onCameraFrame and onCameraViewStopped to this activity.
        openCvCameraView.setCvCameraViewListener(this)

        // Setup of gravity sensor
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without a gravity sensor no listener is registered, and LC.deviceOrientation keeps
        // whatever value it already has.
        sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Loads OpenCV's native code on every resume, before enableView opens the camera.
        OpenCVLoader.initLocal()
        openCvCameraView.setCameraPermissionGranted()
        // The camera index comes from settings on each resume, so a switch made with the camera
        // button carries over a pause.
        openCvCameraView.setCameraIndex(if(!settings.frontCamera)
            CameraBridgeViewBase.CAMERA_ID_BACK
        else
            CameraBridgeViewBase.CAMERA_ID_FRONT)
        openCvCameraView.enableView()
        openCvCameraView.setOnTouchListener(this)
    }

    public override fun onPause() {
        super.onPause()
        // Releases the camera while paused; onResume enables it again. The check covers a view
        // that was never assigned.
        if(::openCvCameraView.isInitialized)
            openCvCameraView.disableView()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if(::openCvCameraView.isInitialized)
            openCvCameraView.disableView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.mnuSettings -> {
                // If Settings is already the bottom back-stack entry, it is popped, which closes
                // it. Otherwise the whole stack is cleared and Settings replaces whatever was
                // shown. Either way the item toggles, and at most one fragment is ever stacked.
                if(supportFragmentManager.backStackEntryCount > 0 && supportFragmentManager.getBackStackEntryAt(0).name == "Settings"){
                    supportFragmentManager.popBackStackImmediate()
                } else {
                    supportFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.fraFragment, SettingsFragment())
                    transaction.addToBackStack("Settings")
                    transaction.commit()
                }
            }

            // Same toggle as Settings, keyed by the "About" back-stack name.
            R.id.mnuAbout -> {
                if(supportFragmentManager.backStackEntryCount > 0 && supportFragmentManager.getBackStackEntryAt(0).name == "About"){
                    supportFragmentManager.popBackStackImmediate()
                } else {
                    supportFragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.fraFragment, AboutFragment())
                    transaction.addToBackStack("About")
                    transaction.commit()
                }
            }
        }
        // Reports every item as handled, including ones not matched above, so the superclass never
        // receives them.
        return true
    }

    /**
     * Called with the preview size whenever the camera opens, including after a camera switch
     * re-enables the view. initialiseSigmoid runs, then a fresh FrameData is initialised for width
     * × height.
     */
    override fun onCameraViewStarted(width: Int, height: Int) {
        initialiseSigmoid()
        frame = FrameData()
        initialiseFrameData(frame, width, height)
    }

    override fun onCameraViewStopped() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val screenOffset = IntArray(2)
        binding.imgMain.getLocationOnScreen(screenOffset)          // Get location of image on screen because status bar can displace layout

        // The aspect ratios are compared by cross-multiplying. Example: view 1200×600 and frame
        // 640×480 give 1200·480 = 576000 > 640·600 = 384000. The frame is fitted to the view
        // height (scaled to 800 wide), so the x offset adds (576000 − 384000) / (480·2) = 200 px
        // of border on each side.
        val bordersOffset: Point = if(binding.imgMain.width * frame.show.height() > frame.show.width() * binding.imgMain.height){ // Check if frame width (screen height was chosen) or if heigth (screen with chosen)
            Point(                                                  // Shifts borders right or left
                screenOffset[0] + (binding.imgMain.width * frame.show.height() - frame.show.width() * binding.imgMain.height) / (frame.show.height() * 2),
                screenOffset[1]
            )
        } else {                                                // Shift borders up or down
            Point(
                screenOffset[0],
                screenOffset[1] + (binding.imgMain.height * frame.show.width() - frame.show.height() * binding.imgMain.width) / (frame.show.width() * 2)
            )
        }
        // Transposition  of the touch point from screen to frame
        val touch: Point = if(binding.imgMain.width * frame.show.height() > frame.show.width() * binding.imgMain.height){
            Point(
                ((event.rawX - bordersOffset.x) * frame.show.height() / binding.imgMain.height).roundToInt(),
                ((event.rawY - bordersOffset.y) * frame.show.height() / binding.imgMain.height).roundToInt()
            )
        } else {
            Point(
                ((event.rawX - bordersOffset.x) * frame.show.width() / binding.imgMain.width).roundToInt(),
                ((event.rawY - bordersOffset.y) * frame.show.width() / binding.imgMain.width).roundToInt()
            )
        }

        // Every button uses 1.5× the radius of the centre button [1][1] as its hit distance.
        val hitRadius = frame.buttons[1][1].radius*1.5
        when(event.action) {
            // Scans the grid in row-major order, tracking the smallest distance seen. A cell
            // becomes the selection when it sets a new minimum, lies within hitRadius and is not
            // NO_BUTTON. Touches far from every button leave (-1,-1).
            MotionEvent.ACTION_DOWN -> {
                frame.selectedButton = Point(-1,-1)
                var minDist = Double.MAX_VALUE
                for(row in 0..2)
                    for(col in 0..2) {
                        val dist = modulus(touch, frame.buttons[row][col].center)
                        if(dist < minDist) {
                            if(dist < hitRadius && frame.buttons[row][col].type != ButtonType.NO_BUTTON) {
                                frame.selectedButton = Point(row, col)
                            }
                            minDist = dist
                        }
                    }
            }
            // If a selected press drifts beyond hitRadius, it is marked (-2,-2). The release then
            // neither fires the button nor counts as a tap on empty space.
            MotionEvent.ACTION_MOVE -> {
                if(frame.selectedButton.x in 0..2 && frame.selectedButton.y in 0..2)
                    if(modulus(touch, frame.buttons[frame.selectedButton.x][frame.selectedButton.y].center) >= hitRadius)
                        frame.selectedButton = Point(-2,-2)
            }
            // A release with a valid selection acts on the button's type. A release that never
            // selected anything, (-1,-1), requests a save when shutterButtons is off. Cancelled
            // presses do nothing. The selection is reset afterwards.
            MotionEvent.ACTION_UP -> {
                if(frame.selectedButton.x in 0..2 && frame.selectedButton.y in 0..2) {
                    when (frame.buttons[frame.selectedButton.x][frame.selectedButton.y].type) {
                        // Only flags the request; the next onCameraFrame performs the save.
                        ButtonType.SHUTTER -> frame.status = FrameStatus.SAVING_REQUESTED

                        // Settings toggles are passed to saveSettings immediately after flipping.
                        ButtonType.COLOURS -> {
                            settings.negativeImage = !settings.negativeImage
                            saveSettings()
                        }

                        ButtonType.SPEAKER -> {
                            settings.makeNoise = !settings.makeNoise
                            saveSettings()
                        }

                        // Views settings.uri as a PNG when it is set. Otherwise it first inserts a
                        // new MediaStore image row and views that URI. On Android 10 and later the
                        // row's RELATIVE_PATH is Pictures/app_name; that column only exists from
                        // that release.
                        ButtonType.GALLERY -> {
                            val values = ContentValues()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                values.put(
                                    MediaStore.MediaColumns.RELATIVE_PATH,
                                    Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name)
                                )
                            }
                            val galleryIntent = Intent(Intent.ACTION_VIEW)
                            galleryIntent.setDataAndType(
                                if (settings.uri.isEmpty()) {
                                    contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values
                                    )
                                } else {
                                    Uri.parse(settings.uri)
                                }, "image/png"
                            )
                            galleryIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(galleryIntent)
                        }
                        // The view is stopped before the index changes and restarted after it. If
                        // starting the front camera throws, the back camera is restored, the
                        // setting is reset and saved, and a toast explains why.
                        ButtonType.CAMERA -> {
                            settings.frontCamera = !settings.frontCamera
                            saveSettings()
                            openCvCameraView.disableView()
                            try {
                                openCvCameraView.setCameraIndex(
                                    if (!settings.frontCamera) {
                                        CameraBridgeViewBase.CAMERA_ID_BACK
                                    } else {
                                        CameraBridgeViewBase.CAMERA_ID_FRONT
                                    }
                                )
                                openCvCameraView.enableView()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    applicationContext,
                                    getString(R.string.txt_errorFrontCamera),
                                    Toast.LENGTH_LONG
                                ).show()
                                openCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK)
                                openCvCameraView.enableView()
                                settings.frontCamera = false
                                saveSettings()
                            }
                        }
                        else -> {
                        }
                    }
                } else if(!settings.shutterButtons && frame.selectedButton == Point(-1,-1) )
                    frame.status = FrameStatus.SAVING_REQUESTED

                frame.selectedButton = Point(-1,-1)
            }
        }

        // Consumes every event so ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
        return true
    }

    /**
     * The steps in order are: take the grey input, mirror it for the front camera, and blank the
     * output while permissions are pending. Then filter, service any save request, collect garbage
     * when memory is low, and prepare and return show. Any exception returns the unfiltered grey
     * frame, so the preview keeps running.
     */
    override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame): Mat {
        return try {
            frame.original = inputFrame.gray()

            // If camera is inverted frame needs to be flipped
            if(settings.frontCamera) Core.flip(frame.original,frame.original,1)

            if(binding.txtPermissions.visibility == View.VISIBLE) {
                frame.show.setTo(LC.black)
                return frame.show
            }

            filterFrame(frame)

            // Saves doG rotated to the current LC.deviceOrientation, not the displayed show frame.
            if(frame.status == FrameStatus.SAVING_REQUESTED) {
                val saveResult = saveFrame(rotateFrame(frame.doG, LC.deviceOrientation), this)
                // saveFrame signals success with the string "OK"; any other string is appended to
                // the error toast.
                if (saveResult == "OK") {
                    statusMessage = getString(R.string.txt_frameSaved)
                    // A new Timer clears the status text after 1000 ms.
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            statusMessage = ""
                        }
                    },1000L)
                    // Sounds play only in normal ringer mode, so silent and vibrate modes stay
                    // quiet.
                    if (settings.makeNoise) {
                        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                            MediaActionSound().play(MediaActionSound.SHUTTER_CLICK)
                        }
                    }
                } else {        // Saving failed: toast with saveResult
                    // Toasts are posted to the UI thread because this callback runs on the
                    // camera's frame thread.
                    runOnUiThread {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.txt_errorSavingFrame) + saveResult,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    if (settings.makeNoise) {
                        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                            ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE)
                        }
                    }
                }
                // Reset after either outcome, so one request saves at most one frame.
                frame.status = FrameStatus.OK
            }

            // Garbage collection is performed when necessary
            if(getAvailableMemoryNormalised() < 2) {
                System.gc()
                System.runFinalization()
            }
            prepareOutputFrame(frame)
            frame.show
        } catch (e: Exception) {
            e.printStackTrace()
            frame.original
        }
    }

    /**
     * Maps the gravity vector's x and y components to one of four orientations. Readings are
     * skipped when x² + y² < 1.06 or the magnitude lies outside 8.83–10.79. Example: (9.5, 1.0,
     * 2.0) gives x² + y² = 91.25 and magnitude ≈ 9.76, both accepted. Since |x| > |y| and x ≥ 0,
     * the result is PANORAMA.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            // Orientation is tracked only after the camera has created frame.
            if(::frame.isInitialized) {
                val gravity = FloatArray(3)
                // For any other sensor type the array stays zero, fails the x² + y² check and is
                // ignored.
                if(event.sensor.type == Sensor.TYPE_GRAVITY)
                    System.arraycopy(event.values, 0, gravity, 0, 3)
                val g = modulus(gravity)
                // Ignore readings with the device lying too flat or not at rest
                if (gravity[0] * gravity[0] + gravity[1] * gravity[1] < 1.06
                    || g < 8.83
                    || g > 10.79
                )
                    return
                LC.deviceOrientation = if (abs(gravity[0]) > abs(gravity[1])) {
                    if (gravity[0] >= 0.0)
                        DeviceOrientation.PANORAMA
                    else
                        DeviceOrientation.REVERSE_PANORAMA
                } else {
                    if (gravity[1] >= 0.0)
                        DeviceOrientation.PORTRAIT
                    else
                        DeviceOrientation.REVERSE_PORTRAIT
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Returns availMem divided by the system's low-memory threshold. Values below 1 mean the
     * system itself treats memory as low.
     */
    private fun getAvailableMemoryNormalised(): Double {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem.toDouble() / memoryInfo.threshold.toDouble()
    }
}
