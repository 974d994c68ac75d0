/*
 * Takes ImageSelectActivity from an opened template to a rendered video. template() reaches it
 * through the preview's Create button and registers bg.mp4's duration with the shadow retriever;
 * fill() sends one slot through the gallery and crop results with a solid-colour PNG; render()
 * taps Done and a dialog button, checks the progress text and the files left behind, and returns
 * the output path. shows() decodes one frame with an external ffmpeg process and compares a pixel.
 * With two 120-wide slots side by side in a 240x320 frame, x 60 falls in slot 0 and x 180 in slot
 * 1.
 */
package com.dorraro.photovideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.FullScreenActivity;
import com.dorraro.photovideoeditor.activities.GalleryActivity;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.activities.ShareActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.FileUtils;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filling a template's slots and rendering the video (ImageSelectActivity). */
public class MakeVideoTest extends AppTest {
    static final int LOGO = 0xdc283c; // the watermark's red mark (the stand-in server's logo)

    /** The first effect's template, opened as its preview's Create opens it (Balloons: two 120x320 slots, 240x320, 2 s). */
    ImageSelectActivity template() {
        register();
        FullScreenActivity preview = PreviewTest.preview(PreviewTest.firstEffect());
        preview.findViewById(R.id.imgCreate).performClick();
        Intent open = nextStarted(preview);
        // Gives the template's bg.mp4 a 2000 ms length; the percentage checks rely on it, so 1 s
        // reads as 50.
        ShadowMediaMetadataRetriever.addMetadata(((AdConfig) open.getSerializableExtra("mList")).getFolderPath() + "/bg.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
    }

    /** Picks a photo for the slot as the gallery and the cropper return it: a PNG of the slot's size in one colour. */
    static void fill(ImageSelectActivity a, int slot, int colour) throws Exception {
        RecyclerView slots = a.findViewById(R.id.rv_image_count);
        // Slot rows are laid out asynchronously, so the wait comes before the tap.
        waitFor(() -> slots.getLayoutManager().findViewByPosition(slot) != null);
        slots.getLayoutManager().findViewByPosition(slot).findViewById(R.id.rl_pick_image).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Each slot asks the gallery for exactly one photo.
        assertEquals(1, gallery.getIntExtra("maxSelection", 0));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("mode", "Images")
                .putStringArrayListExtra("result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/photo.jpg"))));
        Intent crop = shadowOf(a).getNextStartedActivity();
        MediaItem item = (MediaItem) crop.getSerializableExtra("mList");
        // The crop request carries the slot's own size, which the PNG below matches.
        assertEquals("120x320", item.getWidth() + "x" + item.getHeight());
        Bitmap photo = Bitmap.createBitmap(120, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        // nanoTime keeps each fill's file name distinct; render later expects this directory to be
        // empty.
        File png = new File(FileUtils.getImagesDirectory(a), "crop" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropUrl", png.getPath()));
    }

    /** Done, then the render dialog's button; checks the progress and the files, returns the video ShareActivity gets. */
    static String render(ImageSelectActivity a, int button, int passes) {
        waitFor(PreviewTest::downloadsDone); // the splash's watermark
        // The temporary file must already exist before Done is tapped.
        assertTrue(new File(FileUtils.getTempPath(a, false)).isFile());
        a.findViewById(R.id.imgDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        View progress = a.findViewById(R.id.layoutProgress);
        TextView title = a.findViewById(R.id.txtProgressMainTitle);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Right after the tap the title reads pass 1; passes is 2 through imgRender (with the
        // watermark) and 1 through imgWatch.
        assertEquals("Rendering 1 of " + passes, title.getText().toString());
        Intent share = nextStarted(a);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // By the time ShareActivity is started, the title shows the last pass and the progress
        // layout is hidden.
        assertEquals("Rendering " + passes + " of " + passes, title.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        File video = new File(((AdConfig) share.getSerializableExtra("mList")).getEffectSample());
        assertEquals(new File(AppUtils.getVideosDirectory(a)), video.getParentFile());
        assertTrue(video.length() > 0);
        // No intermediate .mp4 may be left in the cache root, and no cropped images may remain.
        assertEquals(0, new File(FileUtils.getRootCacheDirectory(a)).list((d, n) -> n.endsWith(".mp4")).length);
        assertEquals(0, new File(FileUtils.getImagesDirectory(a)).list().length);
        return video.getPath();
    }

    /** Whether the video's frame at the time has about this colour at x, y (decoded by Debian's ffmpeg). */
    static boolean shows(String video, String time, int x, int y, int colour) throws Exception {
        // -ss before -i seeks the input, one frame is encoded as PNG to stdout, and stdin is
        // /dev/null so ffmpeg never waits on console input.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", time, "-i", video, "-frames:v", "1",
                "-f", "image2pipe", "-c:v", "png", "-").redirectInput(new File("/dev/null")).start();
        int rgb = ImageIO.read(p.getInputStream()).getRGB(x, y);
        // stdout is read before waitFor, so the pipe is drained while the process finishes.
        p.waitFor();
        // Shifts 0, 8 and 16 compare blue, green and red, ignoring alpha, each within 60; a
        // decoded red of 0xFE0102 against 0xFF0000 differs by 2, 1 and 1 and matches.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 255) - (colour >> shift & 255)) > 60) return false;
        }
        return true;
    }

    static float percent(ImageSelectActivity a, String line) {
        // parseProgressPercent is private, so it is reached by reflection.
        return ReflectionHelpers.callInstanceMethod(a, "parseProgressPercent", ReflectionHelpers.ClassParameter.from(String.class, line));
    }

    @Test
    public void rendersTheChosenPhotosWithTheWatermark() throws Exception {
        ImageSelectActivity a = template();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_image_count)).getAdapter().getItemCount());
        a.findViewById(R.id.imgDone).performClick();
        // Done with an empty slot shows the select-image dialog instead of rendering.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_SelectImage));
        fill(a, 1, Color.GREEN); // out of order, and picked again: slot 0 is still empty
        fill(a, 1, Color.BLUE);
        a.findViewById(R.id.imgDone).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_SelectImage));
        // Only now are both slots filled.
        fill(a, 0, Color.RED);
        String video = render(a, R.id.imgRender, 2);
        assertTrue(shows(video, "0.5", 60, 160, Color.RED));
        assertTrue(shows(video, "1.5", 180, 160, Color.BLUE));
        // The logo pixel sits near the bottom-right corner of the 240x320 frame.
        assertTrue(shows(video, "0.5", 212, 292, LOGO));
    }

    @Test
    public void slotsFillInOrderThenReplaceProgressParsesAndWatchAdSkipsTheWatermark() throws Exception {
        ImageSelectActivity a = template();
        fill(a, 0, Color.RED);
        fill(a, 1, Color.BLUE);
        a.findViewById(R.id.imgDone).performClick();
        ShadowDialog.getLatestDialog().cancel(); // the render dialog, closed before a choice
        fill(a, 0, Color.GREEN); // all slots full: replaces slot 0
        String video = render(a, R.id.imgWatch, 1);
        assertTrue(shows(video, "0.5", 60, 160, Color.GREEN));
        assertTrue(shows(video, "1.5", 180, 160, Color.BLUE));
        assertFalse(shows(video, "0.5", 212, 292, LOGO));
        // ffmpeg's output lines as a percentage of bg.mp4's 2000 ms (private: the bar ends at 0, ffmpeg's last lines have no time)
        assertEquals(50f, percent(a, "frame=   25 fps=0.0 q=28.0 size=  1kB time=00:00:01.00 bitrate=  8.0kbits/s"), 0);
        // A line with no time value gives 0.
        assertEquals(0f, percent(a, "video:12kB audio:0kB subtitle:0kB other streams:0kB"), 0);
        // a video of a whole minute: 20 s of it is a third
        ShadowMediaMetadataRetriever.addMetadata("/minute.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // readVideoLength is private; calling it replaces the 2000 ms length, so 20000 of 60000 ms
        // gives 33.33 within 0.01.
        ReflectionHelpers.callInstanceMethod(a, "readVideoLength", ReflectionHelpers.ClassParameter.from(String.class, "/minute.mp4"));
        assertEquals(33.33f, percent(a, "frame=  500 fps=25 q=28.0 size=  9kB time=00:00:20.00 bitrate=  8.0kbits/s"), 0.01);
    }
}
