/*
 * Shows one checkbox per setting and keeps the shared settings object in step with them, so each
 * toggle writes its field and saves the whole object at once. The "not in corners" box is the
 * inverse of shuttersInCorners, both when it is read and when it is written.
 */
package net.obrirel.livecomix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.serialization.ExperimentalSerializationApi
import net.obrirel.livecomix.databinding.FragmentSettingsBinding

@ExperimentalSerializationApi
class SettingsFragment : Fragment() {
    private lateinit var binding: FragmentSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with the fragment's own layoutInflater and no container; the fragment host
        // attaches the returned root.
        binding = FragmentSettingsBinding.inflate(layoutInflater)
        binding.chkFrontCamera.setOnCheckedChangeListener { _, isChecked ->
            settings.frontCamera = isChecked
            saveSettings()
        }
        binding.chkNegativeImage.setOnCheckedChangeListener { _, isChecked ->
            settings.negativeImage = isChecked
            saveSettings()
        }
        binding.chkMakeNoise.setOnCheckedChangeListener { _, isChecked ->
            settings.makeNoise = isChecked
            saveSettings()
        }
        binding.chkShutterButtons.setOnCheckedChangeListener { _, isChecked ->
            settings.shutterButtons = isChecked
            saveSettings()
        }
        binding.chkShuttersNotInCorners.setOnCheckedChangeListener { _, isChecked ->
            settings.shuttersInCorners = !isChecked
            saveSettings()
        }
        binding.chkShowSecondGallery.setOnCheckedChangeListener { _, isChecked ->
            settings.showSecondGallery = isChecked
            saveSettings()
        }

        // The listeners are already attached, so any assignment here that changes a box's state
        // fires its listener, which stores the same value back and saves the file again.
        binding.chkFrontCamera.isChecked = settings.frontCamera
        binding.chkNegativeImage.isChecked = settings.negativeImage
        binding.chkMakeNoise.isChecked = settings.makeNoise
        binding.chkShutterButtons.isChecked = settings.shutterButtons
        binding.chkShuttersNotInCorners.isChecked = !settings.shuttersInCorners
        binding.chkShowSecondGallery.isChecked = settings.showSecondGallery

        return binding.root
    }
}
