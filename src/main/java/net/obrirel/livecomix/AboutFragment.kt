/*
 * Builds the about screen: a read-me button opens a PDF from the app's content provider in any app
 * that handles "application/pdf". It also fills in the version text and builds the long scrolling
 * thanks line.
 */
package net.obrirel.livecomix

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.obrirel.livecomix.databinding.FragmentAboutBinding

class AboutFragment: Fragment(){
    private lateinit var binding: FragmentAboutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAboutBinding.inflate(layoutInflater)
        binding.cmdReadMe.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The URI path is the file name held in the txt_readMePDF resource.
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read it.
            intent.setDataAndType(Uri.parse("content://net.obrirel.livecomix.provider/${getString(R.string.txt_readMePDF)}"), "application/pdf")
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // The app_version resource carries a "#.#.#" token, which is swapped for the build's
        // version name.
        binding.txtVersion.text = getString(R.string.app_version).replace("#.#.#", BuildConfig.VERSION_NAME)
        binding.txtThanks.isSelected = true // for marquee
        var thanks = " ".repeat (42) + getString(R.string.txt_thanksTo) + "Maria Bianchi." + " ".repeat(128)
        // Each pass appends the string to itself, so six passes leave 2^6 = 64 copies for the
        // marquee to scroll through.
        repeat(6){thanks += thanks}
        binding.txtThanks.text = thanks
        return binding.root
    }
}
