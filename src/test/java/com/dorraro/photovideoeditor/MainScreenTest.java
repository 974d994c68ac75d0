/*
 * Covers MainActivity: the intent each button starts, the rate dialog, an update dialog shown
 * according to the stored version code, and the back press. launch stores the version code and
 * title in PrefManager before setup, because the tests check the dialog straight after the
 * activity is built. In these tests a stored "9" brings up the update dialog and "8" shows none,
 * so "8" is used wherever the dialog would get in the way.
 */
package com.dorraro.photovideoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.activities.MainActivity;
import com.dorraro.photovideoeditor.activities.MyCreationActivity;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's buttons, the update dialog and back. */
public class MainScreenTest extends AppTest {

    private MainActivity launch(String storedVersion) {
        PrefManager.getInstance().saveValue("PREF_VERSION_CODE", storedVersion);
        PrefManager.getInstance().saveValue("PREF_VERSION_TITLE", "New version");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = launch("8");
        main.findViewById(R.id.iv_start).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.iv_my_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        main.findViewById(R.id.iv_share).performClick();
        // The share button starts a chooser, and the share intent itself is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The store link is built from the package name; it is expected both in the share text and
        // as the rate intent's data.
        String link = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // share_msg is a format string filled with the app name, then the link.
        assertEquals(String.format(main.getString(R.string.share_msg), main.getString(R.string.app_name), link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.iv_rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.reminder), ((TextView) rate.findViewById(R.id.txtRemindLater)).getText());
        // Tapping imgRate must open the link, save IS_RATING as true and dismiss the dialog.
        rate.findViewById(R.id.imgRate).performClick();
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(PrefManager.getInstance().getValueOrDefault("IS_RATING", false));
        assertFalse(rate.isShowing());
    }

    @Test
    public void updateDialogShowsOnlyForAnotherVersion() {
        launch("9");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("New version", ((TextView) update.findViewById(R.id.txtTitle)).getText().toString());
        // Clears the latest dialog, so the null below proves that the second launch showed none.
        ShadowDialog.reset();
        launch("8");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        MainActivity main = launch("8");
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog reuses the rate layout, with txtRemindLater reading "Exit".
        assertEquals("Exit", ((TextView) exit.findViewById(R.id.txtRemindLater)).getText().toString());
        // After rating from the exit dialog, the next back shows a toast instead of the dialog and
        // leaves the activity running.
        exit.findViewById(R.id.imgRate).performClick();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
