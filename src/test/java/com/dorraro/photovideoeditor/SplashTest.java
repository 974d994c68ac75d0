/*
 * Covers the splash screen's start-up paths. Without storage permission it asks with request code
 * 107. With permission it registers with the test server: it stores the token, version and
 * categories in PrefManager, sends the referral received by broadcast and the registration id,
 * fetches the watermark file, and starts the main screen. A closed answer shows a panel whose
 * button opens the store page. Answer 102 keeps the splash; answer 104, an unreachable server and
 * no network each end in a toast.
 */
package com.dorraro.photovideoeditor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.SplashScreenActivity;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.FileUtils;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage permission, registration and the answers the splash screen handles. */
public class SplashTest extends AppTest {

    @Test
    public void asksForStorageFirst() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // StartApp returns this same request code to onRequestPermissionsResult.
        assertEquals(107, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void registrationStoresConfigurationAndOpensMain() {
        grantStorage();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The referral arrives by broadcast after the splash is up, yet it must still appear in
        // the registration the server records.
        app.sendBroadcast(new Intent("referral").putExtra("referral", "friend42"));
        Intent main = nextStarted(splash);
        // The main screen is opened with whichFor 0.
        assertEquals(0, main.getIntExtra("whichFor", -1));
        PrefManager prefs = PrefManager.getInstance();
        assertNotNull(prefs.getValue("pref_token"));
        // These values come from the test server's configuration: version code "8" stored as text,
        // a category count of 3 stored as an int, and "Birthday" as the first category name.
        assertEquals("8", prefs.getValue("PREF_VERSION_CODE"));
        assertEquals(3, (int) prefs.getValue("PREF_CATEGORY_ARRAY"));
        assertEquals("Birthday", prefs.getValue("KEY_CAT_NAME1"));
        assertEquals("friend42", server.lastRegistration().get("referral"));
        assertEquals(prefs.getValue("PREF_REGISTRATION_ID"), server.lastRegistration().get("FCM"));
        File watermark = new File(FileUtils.getTempPath(app, false));
        // The watermark is written after the main screen starts, so the test waits until the file
        // has content.
        waitFor(() -> watermark.length() > 0);
    }

    @Test
    public void closedAppShowsPanelWhoseButtonOpensLink() {
        server.setClosed(true);
        grantStorage();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View panel = splash.findViewById(R.id.ll_close_app);
        // The close panel appears only once the server's answer has been handled, and then the
        // normal splash content is gone.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.ll_splash).getVisibility());
        TextView button = splash.findViewById(R.id.btn_go_to_app);
        assertTrue(((TextView) splash.findViewById(R.id.tv_title)).getText().length() > 0);
        button.performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The button opens the store details page for the app's own package.
        assertEquals("market://details?id=com.magicvideomaker.photovideoeditor", open.getDataString());
    }

    @Test
    public void otherAnswersStayOnSplash() throws Exception {
        grantStorage();
        AtomicInteger hits = new AtomicInteger();
        HttpServer answers = answerWith("{\"Success\":102,\"Msg\":\"Unknown device\"}", hits);
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Only one request is expected before looking at the splash.
            waitFor(() -> hits.get() == 1);
            // The request being served does not mean the app has handled the answer yet; the pause
            // and the idle let any posted result run before checking that nothing started.
            Thread.sleep(300);
            shadowOf(splash.getMainLooper()).idle();
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash).getVisibility());
        } finally {
            answers.stop(0);
        }
        // Answer 104 must end in the generic error toast.
        answers = answerWith("{\"Success\":104}", hits);
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            waitFor(() -> app.getString(R.string.msg_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            answers.stop(0);
        }
        // no answer at all: the same toast
        int toasts = ShadowToast.shownToastCount();
        Constants.serverUrl = deadServer();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.msg_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkToasts() {
        grantStorage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows the no-internet toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> app.getString(R.string.msg_error_internet).equals(ShadowToast.getTextOfLatestToast()));
    }
}
