/*
 * Hosts a single screen that offers this theme package to the messenger app named by
 * KAKAOTALK_PACKAGE_NAME, or a store link when that app is not installed. onCreate wires the
 * buttons, then starts the Mobile Ads SDK, a banner and a rewarded ad load. Tapping apply shows a
 * dialog. Confirming plays the loaded rewarded ad, and its dismissal callback opens the theme
 * settings deep link once the reward has been earned. rewardedAd and isRewardSuc are shared
 * between the click handler, the load callback and the dismissal callback. onPause starts a fresh
 * rewarded load each time.
 */
package com.bravitra.es1015.theme.darkblue.ver2

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.bravitra.es1015.theme.darkblue.ver2.databinding.MainActivityBinding

class MainActivity : Activity() {

    /**
     * IS_TEST_ID picks the test ad unit in initReward. IS_REWARD_PASS decides whether onAdLoaded
     * attaches the full screen callback.
     */
    companion object {
        // 테스트일 경우 true로 설정
        private const val IS_TEST_ID = false

        // 보상형 제거를 Pass하고 바로 적용하기 위해서 테스트할 경우
        private const val IS_REWARD_PASS = false

        const val KAKAOTALK_PACKAGE_NAME = "com.kakao.talk"
        private const val REWARD_AD_ID = "ca-app-pub-0000000000000000/0000000000"
        private const val REWARD_AD_TEST_ID = "ca-app-pub-3940256099942544/5224354917"
        private const val MARKET_URI = "market://details?id="
        private const val KAKAOTALK_SETTINGS_THEME_URI = "kakaotalk://settings/theme/"
        private const val URL_PLAY_STORE = "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=ko-KR"
        private const val URL_BLOG = "https://blog.example/exampleuser"
    }

    private val TAG = MainActivity::class.java.simpleName

    private lateinit var binding: MainActivityBinding

    /**
     * Holds the last rewarded ad that loaded successfully. It is null before the first load
     * completes, after a failed load, and after its own dismissal.
     */
    private var rewardedAd: RewardedAd? = null
    lateinit var mAdView: AdView
    /**
     * Set only by the earned-reward listener and read on dismissal. Once set, it stays true for
     * the rest of this activity instance.
     */
    private var isRewardSuc = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSystemStatusBar()

        binding.apply.setOnClickListener {
            Log.d(TAG, "적용하기 버튼 클릭")
            val builder = AlertDialog.Builder(this@MainActivity)

            builder.setTitle("안내")
                .setMessage("광고 시청 후 테마가 적용됩니다.")
                .setPositiveButton("광고 시청") { _, _ ->
                    rewardedAd?.let { ad ->
                        ad.show(this@MainActivity, OnUserEarnedRewardListener {
                            Log.d(TAG, "광고 시청 완료")
                            isRewardSuc = true
                        })
                    } ?: run {
                        Log.d(TAG, "The rewarded ad wasn't ready yet.")
                        applyTheme()
                    }
                }
                .setNegativeButton("취소") { _, _ ->
                    Log.d(TAG, "취소 클릭")
                }
            builder.show()
        }

        // Opens the store listing for the messenger package, then closes this screen.
        binding.market.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$MARKET_URI$KAKAOTALK_PACKAGE_NAME"))
            startActivity(intent)
            finish()
        }

        binding.playStore.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_PLAY_STORE))
            startActivity(intent)
        }

        binding.blog.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_BLOG))
            startActivity(intent)
        }

        // 카카오톡이 설치가 되있을 경우 적용하기 버튼 보여주기, 그렇지 않을 경우 구글 플레이 스토어로 이동하기 버튼 보여주기
        if (isKakaoTalkInstalled()) {
            binding.apply.visibility = View.VISIBLE
            binding.market.visibility = View.GONE
        } else {
            binding.apply.visibility = View.GONE
            binding.market.visibility = View.VISIBLE
        }

        // Any exception from ad setup is only logged, so the buttons already wired above keep
        // working without ads.
        try {
            // Admob 초기화
            initAdmob()

            // 배너광고 초기화
            initAdmobBanner()

            // 보상형 광고 초기화
            initReward()
        } catch (e: Exception) {
            Log.d(TAG, "exception 발생")
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")

        // Showing the full screen ad pauses this activity, so a new load starts while the ad is
        // still up. When it finishes, rewardedAd is replaced, which is why the dismissal callback
        // compares identity.
        initReward()
    }

    /**
     * 상단 상태 표시줄을 제어한다
     */
    private fun setSystemStatusBar() = runCatching {
        window.apply {
            // 상단 상태 표시줄 영역을 윈도우 체계로 제어하겠다는 의미
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // 상단 상태 표시줄의 배경색 설정
            statusBarColor = resources.getColor(R.color.statusBarColor, null)

            // Both branches ask for dark status bar icons: API 30 and later through the insets
            // controller, older versions through the systemUiVisibility flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11(R) 이상을 타겟으로 하는 앱은 windowInsetsController를 사용하여 처리한다
                insetsController?.setSystemBarsAppearance(
                    // 최신규격에 맞는 추천 방법이며, 마찬가지로 LIGHT_STATUS_BARS가 지원되지 않는 기기를 대상으로 Version 체크를 한다
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException when the package is absent, which
     * maps to false.
     */
    fun isKakaoTalkInstalled(): Boolean {
        return try {
            packageManager.getPackageInfo(KAKAOTALK_PACKAGE_NAME, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun applyTheme() {
        val uri = Uri.parse("$KAKAOTALK_SETTINGS_THEME_URI$packageName")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
        finish()
    }

    fun initAdmob() {
        // The completion listener is empty, and the loads below do not wait for it.
        MobileAds.initialize(this) {}
    }

    fun initAdmobBanner() {
        // Assigns the lateinit banner view. It is looked up by id rather than through binding.
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    fun initReward() {
        val adRequest = AdRequest.Builder().build()

        // Each call requests a new ad. The callback only updates the shared state when the load
        // completes.
        RewardedAd.load(this, if (IS_TEST_ID) REWARD_AD_TEST_ID else REWARD_AD_ID, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    rewardedAd = null
                    // ivFront is hidden whichever way the load ends, so it only covers the screen
                    // until the first result arrives.
                    binding.ivFront.visibility = View.GONE
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Ad was loaded.")
                    rewardedAd = ad
                    binding.ivFront.visibility = View.GONE

                    // When IS_REWARD_PASS is true, no dismissal callback is attached, so closing
                    // the ad does not call applyTheme.
                    if (!IS_REWARD_PASS) {
                        rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                            override fun onAdClicked() {
                                Log.d(TAG, "Ad was clicked.")
                            }

                            override fun onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.")
                                // A rewarded ad can be shown once, so it is cleared here unless
                                // onPause has already loaded another while it was showing.
                                if (rewardedAd === ad) rewardedAd = null

                                // Closing the ad before the reward is earned leaves the theme
                                // unapplied. The user can tap apply again and use the next loaded
                                // ad.
                                if (isRewardSuc) applyTheme()
                            }

                            override fun onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.")
                            }
                        }
                    }
                }
            })
    }
}
