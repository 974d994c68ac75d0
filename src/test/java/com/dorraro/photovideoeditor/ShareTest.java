/*
 * Reaches ShareActivity the way the app does, through MyApplication.showInterstitialThenStart with
 * an effect whose sample is the rendered video path. The test checks that playback waits for the
 * prepared callback. For each of WhatsApp, Facebook and Instagram it checks a "not installed"
 * toast and no start, then, once the package is installed, an ACTION_SEND aimed at that package
 * carrying the file uri. More must open a chooser with no package, and Home must restart the main
 * screen in a fresh task.
 */
package com.dorraro.photovideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.VideoView;

import com.dorraro.photovideoeditor.activities.MainActivity;
import com.dorraro.photovideoeditor.activities.ShareActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rendered video plays and is shared to WhatsApp, Facebook, Instagram or any app; home opens a fresh main screen. */
public class ShareTest extends AppTest {

    @Test
    public void playsAndSharesTheVideoThenGoesHome() {
        String video = new File(app.getFilesDir(), "Video_1.mp4").getPath();
        // Every share intent must carry this file uri, built from the same path the share screen
        // is given.
        Uri stream = Uri.fromFile(new File(video));
        AdConfig rendered = new AdConfig();
        rendered.setEffectSample(video);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.showInterstitialThenStart(from, ShareActivity.class, true, rendered);
        // The share screen is built from the intent showInterstitialThenStart started, so it gets
        // the extras the app really sends.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextStarted(from)).setup().get();

        ShadowVideoView player = shadowOf((VideoView) share.findViewById(R.id.mVideoView));
        assertEquals(video, player.getVideoURIString());
        // Playback must not start before the video reports it is prepared.
        assertNotEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        int[] buttons = {R.id.imgWhatsapp, R.id.imgFb, R.id.imgInsta};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"WhatsApp", "Facebook", "Instagram"};
        // The three arrays run in parallel: index 0 is WhatsApp, 1 Facebook and 2 Instagram.
        for (int i = 0; i < 3; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " is not installed", ShadowToast.getTextOfLatestToast());
            // While the app is missing, only the toast appears and no intent is started.
            assertNull(shadowOf(share).getNextStartedActivity());
            PackageInfo pi = new PackageInfo();
            pi.packageName = packages[i];
            // Installing a PackageInfo on the shadow package manager makes the package show as
            // installed to the activity's check.
            shadowOf(share.getPackageManager()).installPackage(pi);
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        share.findViewById(R.id.imgMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With no package set, the chooser offers every app that can receive the video.
        assertNull(any.getPackage());
        assertEquals(stream, any.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.imgHome).performClick();
        Intent main = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old back stack is dropped, and
        // the share screen also finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(share.isFinishing());
    }
}
