/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad (no registry here serves it): a load
 * answers on the main looper after a short delay, as a network load would, and showing the ad
 * reports its steps and the reward at once, as if the user watched it to the end.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem

abstract class RewardedAdLoadCallback {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdLoaded(ad: RewardedAd) {}
}

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdImpression()
        listener.onUserEarnedReward(RewardItem())
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        private const val LOAD_DELAY_MS = 1000L

        /**
         * Ignores the ad unit ID and request and never calls onAdFailedToLoad, whereas the SDK
         * reports load failures there.
         */
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) {
            Handler(Looper.getMainLooper()).postDelayed({ callback.onAdLoaded(RewardedAd()) }, LOAD_DELAY_MS)
        }
    }
}
