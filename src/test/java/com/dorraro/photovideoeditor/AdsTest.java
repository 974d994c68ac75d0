/*
 * Checks MyApplication's interstitial flow with ads that never fill. The banner is hidden, and
 * showInterstitialThenStart opens the next screen only when its flag is true, passing the AdConfig
 * along. A closed interstitial turns interstitials off until a delayed task on the main looper
 * turns them back on. AppTest sets interstitialEnabled and adReady to true before each test.
 */
package com.dorraro.photovideoeditor;

import android.view.View;

import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.activities.MainActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads never fill, so screens open at once; a closed interstitial starts the cooldown. */
public class AdsTest extends AppTest {

    /**
     * setup() takes MainActivity through create, start and resume, after the version code
     * preference is stored as the string "8".
     */
    private MainActivity main() {
        PrefManager.getInstance().saveValue("PREF_VERSION_CODE", "8");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void noFillHidesBannerAndStartsNextScreen() {
        MainActivity main = main();
        View banner = main.findViewById(R.id.bannerAds);
        waitFor(() -> banner.getVisibility() == View.GONE);
        // With false as the flag, no screen may be started, as the next line checks.
        MyApplication.showInterstitialThenStart(main, HomeActivity.class, false, new AdConfig());
        assertNull(shadowOf(main).getNextStartedActivity());
        AdConfig effect = new AdConfig();
        effect.setEffectName("Cake Time");
        MyApplication.showInterstitialThenStart(main, HomeActivity.class, true, effect);
        // The AdConfig rides along as the serializable extra "mList" and keeps its effect name.
        AdConfig passed = (AdConfig) nextStarted(main).getSerializableExtra("mList");
        assertEquals("Cake Time", passed.getEffectName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closedInterstitialPausesInterstitialsUntilTimerEnds() {
        MainActivity main = main();
        MyApplication.showInterstitialThenStart(main, HomeActivity.class, true, new AdConfig());
        nextStarted(main);
        // Calling the listener by hand acts as the user closing the ad; the close starts another
        // screen, which the next nextStarted picks up.
        MyApplication.interstitialAd.getAdListener().onAdClosed();
        nextStarted(main);
        assertFalse(MyApplication.interstitialEnabled);
        // idleFor runs the main looper's delayed tasks for that span. At 5 s the cooldown is still
        // on; after 20 more seconds (25 in all) both flags are back to true.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(MyApplication.adReady);
        // while paused, screens still open without an ad
        MyApplication.showInterstitialThenStart(main, HomeActivity.class, true, new AdConfig());
        nextStarted(main);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(MyApplication.interstitialEnabled);
        assertTrue(MyApplication.adReady);

        MyApplication.interstitialAd.getAdListener().onAdClosed();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Cancelling during the cooldown sets both flags back at once instead of waiting for the
        // timer.
        MyApplication.cancelTimer(); // as MainActivity's onDestroy does: interstitials are on again
        assertTrue(MyApplication.adReady);
        assertTrue(MyApplication.interstitialEnabled);
    }
}
