// Stand-in for the mobile ads SDK (com.google.android.gms.ads), under the names the app calls: an
// ad service is not rebuilt here. It never fills, as a real one would offline: banners stay empty,
// and an interstitial's load reports onAdFailedToLoad to its listener later on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class AdRequest

abstract class AdListener {
    open fun onAdClosed() {}

    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /** Loads an ad: none fills, so the listener hears of the failure (code 3, no fill) */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(3) }
    }

    fun isLoaded() = false

    fun show() {}
}
