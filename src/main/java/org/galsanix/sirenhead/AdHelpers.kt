package org.galsanix.sirenhead

import android.content.Context
import com.google.android.gms.ads.AdRequest

object AdHelpers {
    /** The request every banner and interstitial of the app loads */
    fun getAdRequest(context: Context) = AdRequest()
}
