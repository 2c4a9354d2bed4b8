package org.galsanix.sirenhead

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: shows the interstitial, after which MainActivity takes its place */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.showInterstitial(this)
    }
}
