/*
 * Covers MyCreationActivity's grid of files in the videos directory and MyCreationPreview's
 * playback, share and delete. openGrid creates empty files, launches MainActivity, taps My
 * creation and builds the grid from the started intent, keeping its controller so tests can pause
 * and resume it to reload the list. The main looper is idled after each tap so that posted work
 * runs before the checks. The share tests install packages through the shadow package manager;
 * without them each share button shows a toast and starts nothing.
 */
package com.dorraro.photovideoeditor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorraro.photovideoeditor.activities.MainActivity;
import com.dorraro.photovideoeditor.activities.MyCreationActivity;
import com.dorraro.photovideoeditor.activities.MyCreationPreview;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grid of saved videos, its delete, and the preview (play, share, delete). */
public class MyCreationTest extends AppTest {

    /**
     * Kept so that a pause and resume can stand for coming back to the grid; openGrid overwrites
     * it with each new grid.
     */
    private ActivityController<MyCreationActivity> grid;

    /** Saved videos with the given names; opens My creations from the main screen. */
    private RecyclerView openGrid(String... names) throws Exception {
        // Empty files are enough here, since the tests look only at names and whether the files
        // exist.
        for (String n : names) new File(AppUtils.getVideosDirectory(app), n).createNewFile();
        // "8" keeps the update dialog away, as MainScreenTest shows.
        PrefManager.getInstance().saveValue("PREF_VERSION_CODE", "8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_my_creation).performClick();
        grid = Robolectric.buildActivity(MyCreationActivity.class, nextStarted(main)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return grid.get().findViewById(R.id.main_recycler);
    }

    private static void click(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so only
        // laid-out rows can be tapped.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyCreationPreview openPreview(RecyclerView list, int row) {
        click(list, row, R.id.ll_main_view);
        Intent open = nextStarted(grid.get());
        assertEquals(MyCreationPreview.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MyCreationPreview.class, open).setup().get();
    }

    private static void install(String pkg) {
        // A PackageInfo with only the name set is enough for the shadow to report the package as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void gridOpensPlaysSharesAndDeletes() throws Exception {
        RecyclerView list = openGrid("a.mp4", "b.mp4");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.get().findViewById(R.id.empty_view).getVisibility());
        File[] listed = new File(AppUtils.getVideosDirectory(app)).listFiles();
        String first = listed[1].getAbsolutePath(); // the listing reversed
        MyCreationPreview preview = openPreview(list, 0);
        assertEquals(first, ((AdConfig) preview.getIntent().getSerializableExtra("mList")).getEffectSample());
        android.widget.VideoView video = preview.findViewById(R.id.mVideoView);
        assertEquals(first, shadowOf(video).getVideoURIString());
        // The shadow VideoView never prepares on its own, so its prepared listener is called
        // directly, and playback must then have started.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        install("com.whatsapp");
        install("com.facebook.katana");
        preview.findViewById(R.id.imgWhatsapp).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(first, send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
        preview.findViewById(R.id.imgFb).performClick();
        assertEquals("com.facebook.katana", shadowOf(preview).getNextStartedActivity().getPackage());
        preview.findViewById(R.id.imgMore).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Deleting must remove the file, finish the preview and show a toast.
        preview.findViewById(R.id.imgDelete).performClick();
        assertFalse(new File(first).exists());
        assertTrue(preview.isFinishing());
        assertEquals("Successfully Delete", ShadowToast.getTextOfLatestToast());

        // back in the grid: the deleted video is gone; the other one is deleted from the grid
        grid.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting from a grid row removes both the file and the adapter item at once.
        click(list, 0, R.id.item_delete);
        assertFalse(listed[0].exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The empty view shows only after another resume.
        grid.pause().resume();
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void emptyViewAndMissingApps() throws Exception {
        RecyclerView list = openGrid();
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The first grid is paused before a second one is opened and replaces it in the field.
        grid.pause();
        openGrid("c.mp4");
        MyCreationPreview preview = openPreview(grid.get().findViewById(R.id.main_recycler), 0);
        preview.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.imgFb).performClick();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        // With neither package installed, no intent is started at all.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
