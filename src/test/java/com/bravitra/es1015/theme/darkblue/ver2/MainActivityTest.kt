/*
 * Drives MainActivity under Robolectric, checking which buttons show, what each click starts and
 * when the activity finishes or stays open. Every test builds the activity with start, which can
 * register the messenger package before setup runs the lifecycle. Timing rests on the main looper:
 * waitForAdLoad idles it for two seconds, past the delayed rewarded-ad load. Results are read from
 * the next intent the shadow recorded and from the logs under the MainActivity tag.
 */
package com.bravitra.es1015.theme.darkblue.ver2

import android.app.AlertDialog
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The package is installed before setup so the lifecycle that setup runs already sees it; with
     * messengerInstalled false the package manager has no such package.
     */
    private fun start(messengerInstalled: Boolean = true) = Robolectric.buildActivity(MainActivity::class.java).also {
        if (messengerInstalled) {
            shadowOf(it.get().packageManager).installPackage(PackageInfo().apply { packageName = MainActivity.KAKAOTALK_PACKAGE_NAME })
        }
    }.setup()

    /**
     * Two seconds of idle time covers the one-second delay the rewarded load posts, so its load
     * callback has run by the time this returns.
     */
    private fun waitForAdLoad() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Null when nothing was started; reading the next started intent also removes it from the
     * shadow's queue, so a second call sees the one after it.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity?.dataString

    private fun logs() = ShadowLog.getLogsForTag("MainActivity").map { it.msg }

    private fun assertThemeApplied(activity: MainActivity) {
        // Applying the theme means starting the messenger's theme settings link for this app's
        // package and then finishing the activity.
        assertEquals("kakaotalk://settings/theme/${activity.packageName}", started(activity))
        assertTrue(activity.isFinishing)
    }

    /**
     * Presses apply, checks that the dialog shown is the one titled 안내, clicks the chosen button,
     * then idles the looper so the work the click posts has run before the test asserts.
     */
    private fun clickDialogButton(activity: MainActivity, button: Int) {
        activity.findViewById<View>(R.id.apply).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("안내", shadowOf(dialog).title)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startShowsScreenWithLightStatusBarAndCoverUntilAdLoads() {
        val activity = start().get()
        assertEquals(activity.getColor(R.color.statusBarColor), activity.window.statusBarColor)
        // Masked to the light-status-bar bit because other appearance bits may be set as well.
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, activity.window.insetsController!!.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_front).visibility)
        waitForAdLoad()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_front).visibility)
    }

    @Test
    fun messengerInstalledShowsApplyNotMarket() {
        val activity = start().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.apply).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.market).visibility)
    }

    @Test
    fun messengerAbsentShowsMarketNotApply() {
        val activity = start(messengerInstalled = false).get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.apply).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.market).visibility)
    }

    @Test
    fun watchingLoadedAdAppliesThemeWhenAdCloses() {
        val activity = start().get()
        waitForAdLoad()
        // The ad has loaded, so confirming shows it; the rewarded show reports the reward and the
        // dismissal at once, and the theme is applied then.
        clickDialogButton(activity, AlertDialog.BUTTON_POSITIVE)
        assertTrue("광고 시청 완료" in logs())
        assertThemeApplied(activity)
    }

    /**
     * No wait here, so no ad has loaded yet, and confirming must still apply the theme straight
     * away.
     */
    @Test
    fun watchBeforeAdLoadsAppliesThemeAtOnce() {
        val activity = start().get()
        clickDialogButton(activity, AlertDialog.BUTTON_POSITIVE)
        assertThemeApplied(activity)
    }

    @Test
    fun cancelStartsNothing() {
        val activity = start().get()
        waitForAdLoad()
        clickDialogButton(activity, AlertDialog.BUTTON_NEGATIVE)
        assertNull(started(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun marketOpensMessengerStorePageAndFinishes() {
        val activity = start(messengerInstalled = false).get()
        activity.findViewById<View>(R.id.market).performClick()
        assertEquals("market://details?id=com.kakao.talk", started(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playStoreOpensDeveloperPage() {
        val activity = start().get()
        activity.findViewById<View>(R.id.play_store).performClick()
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=ko-KR", started(activity))
    }

    @Test
    fun blogOpensBlog() {
        val activity = start().get()
        activity.findViewById<View>(R.id.blog).performClick()
        assertEquals("https://blog.example/exampleuser", started(activity))
    }

    /**
     * The banner gets a request at setup and the rewarded ad loads once; pausing must start a
     * second load, counted by the log message.
     */
    @Test
    fun adsLoadBannerAndRewardedAdAgainOnEveryPause() {
        val controller = start()
        assertNotNull(controller.get().mAdView.request)
        waitForAdLoad()
        assertEquals(1, logs().count { it == "Ad was loaded." })
        // Read by reflection, with access forced on, to keep hold of the first loaded instance.
        val rewardedAd = MainActivity::class.java.getDeclaredField("rewardedAd").apply { isAccessible = true }
        val shown = rewardedAd.get(controller.get()) as RewardedAd
        controller.pause()
        waitForAdLoad()
        assertEquals(2, logs().count { it == "Ad was loaded." })
        // Firing the earlier ad's dismissal after the reload checks that the field still holds an
        // ad afterwards.
        shown.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertNotNull(rewardedAd.get(controller.get()))
    }
}
