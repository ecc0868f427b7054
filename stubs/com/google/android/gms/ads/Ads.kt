/*
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): only the members that
 * MainActivity calls. No network is contacted and no real ad is shown.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    /**
     * Calls the listener at once and passes nothing, unlike the SDK, whose listener receives an
     * initialization status.
     */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** Banner placeholder: keeps the last request it was asked to load. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var request: AdRequest? = null
        private set

    fun loadAd(adRequest: AdRequest) {
        request = adRequest
    }
}

data class LoadAdError(val code: Int, val message: String)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}
