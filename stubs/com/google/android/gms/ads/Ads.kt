// Stand-in for the Google Mobile Ads classes that MainActivity calls: the ads SDK is not served
// here. It shows no ad and sends no request; it only lets the app's code run.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(testDeviceIds: List<String>) = this
        fun build() = RequestConfiguration()
    }
}

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}
