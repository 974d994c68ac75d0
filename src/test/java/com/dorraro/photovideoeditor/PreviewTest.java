/*
 * Tests for the effect preview screen, driven the way a user reaches it. firstEffect builds Home,
 * clicks the first card of its effect list and returns the intent that click starts; preview
 * checks that intent targets FullScreenActivity and builds the activity from it. The first test
 * follows an effect from playback through Create, which fetches and unpacks its template, and then
 * uses the unpacked template for Create, Share and WhatsApp. The second covers Share before any
 * template exists and a Create whose download fails. Both tests compare action counts on the test
 * server against a count taken before the action.
 */
package com.dorraro.photovideoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.FullScreenActivity;
import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effect preview (FullScreenActivity). */
public class PreviewTest extends AppTest {

    /** The intent the first effect card of Home starts (after register()). */
    static Intent firstEffect() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.CatFrameLayout).getView().findViewById(R.id.rvVideoList);
        // Right after setup the card at position 0 may not be laid out yet, and clicking
        // findViewByPosition(0) then would throw on null, so the click waits until the layout
        // manager has a view there.
        waitFor(() -> list.getLayoutManager() != null && list.getLayoutManager().findViewByPosition(0) != null);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCardView).performClick();
        return nextStarted(home);
    }

    static FullScreenActivity preview(Intent intent) {
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    /**
     * Thread.getAllStackTraces lists only live threads, and DownloadRequest names each worker
     * "PRDownloader-<id>", so this is true only once every download thread has ended.
     */
    static boolean downloadsDone() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("PRDownloader"));
    }

    /**
     * Unwraps a chooser: asserts the action, takes the wrapped intent from EXTRA_INTENT and
     * returns its EXTRA_STREAM uri, so callers compare against the file actually shared.
     */
    static Uri shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void playsCountsViewCreatesAndShares() {
        register();
        Intent intent = firstEffect();
        AdConfig effect = (AdConfig) intent.getSerializableExtra("mList");
        String id = effect.getId();
        // Baselines are read before the preview opens, so the waits below expect exactly one more
        // of each; for example, 4 views before means the wait ends at 5.
        int views = server.actionCount(id, "view"), used = server.actionCount(id, "used");
        FullScreenActivity fs = preview(intent);

        ShadowVideoView video = shadowOf((android.widget.VideoView) fs.findViewById(R.id.mVideoView));
        assertEquals(effect.getEffectSample(), video.getVideoURIString());
        // Invoking the prepared listener by hand is what starts playback here; the START state
        // after it shows the activity's listener calls start() itself.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Only playback is expected to send the view action; the count must rise by one, not
        // merely change.
        waitFor(() -> server.actionCount(id, "view") == views + 1);

        // With no template yet, Create shows a progress dialog instead of opening the editor at
        // once.
        fs.findViewById(R.id.imgCreate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent open = nextStarted(fs);
        // By the time ImageSelectActivity has been started, the dialog reads 100 and "Done", so
        // the editor opens only after the download and unpack finish.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressShare)).getProgress());
        assertEquals("Done", ((TextView) dialog.findViewById(R.id.txtProgressShare)).getText().toString());
        assertEquals(ImageSelectActivity.class.getName(), open.getComponent().getClassName());
        String folder = ((AdConfig) open.getSerializableExtra("mList")).getFolderPath();
        // The template is unpacked into a folder under the themes directory named for the first
        // effect the test server serves, and the editor receives that folder path.
        assertEquals(new File(AppUtils.getThemesDirectory(app), "balloons").getPath(), folder);
        assertTrue(new File(folder, "json.txt").isFile());
        // The used action is counted once the template is ready, not at the first click.
        waitFor(() -> server.actionCount(id, "used") == used + 1);

        // the template is there now: Create opens it at once, Share and WhatsApp send its sample
        fs.findViewById(R.id.imgCreate).performClick();
        // getNextStartedActivity is read without waiting, which holds only because Create with the
        // template present starts the editor at once.
        assertEquals(folder, ((AdConfig) shadowOf(fs).getNextStartedActivity().getSerializableExtra("mList")).getFolderPath());
        fs.findViewById(R.id.imgShare).performClick();
        // Share now sends the sample.mp4 inside the template folder instead of downloading a new
        // copy.
        assertEquals(Uri.fromFile(new File(folder, "sample.mp4")), shared(shadowOf(fs).getNextStartedActivity()));
        fs.findViewById(R.id.imgWhatsappp).performClick();
        Intent whatsapp = shadowOf(fs).getNextStartedActivity();
        // The WhatsApp button targets com.whatsapp directly instead of going through a chooser.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Uri.fromFile(new File(folder, "sample.mp4")), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareDownloadsFirstAndAFailedDownloadToastsOnce() throws Exception {
        register();
        Intent intent = firstEffect();
        FullScreenActivity fs = preview(intent);
        // With no template yet, Share must download the sample first; the shared uri has to name a
        // file that exists.
        fs.findViewById(R.id.imgShare).performClick();
        Uri sample = shared(nextStarted(fs));
        assertTrue(new File(sample.getPath()).isFile());

        // a download that fails; a second Create while it runs starts no second download
        AdConfig effect = (AdConfig) intent.getSerializableExtra("mList");
        int toasts = ShadowToast.shownToastCount();
        // Port 0 binds a free loopback port. The socket accepts one connection and closes it
        // unanswered, so that download fails. A second download started by the second click would
        // wait in the backlog of 5 and fail when the socket closes, which would raise a second
        // toast.
        try (ServerSocket hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            effect.setEffectZip("http://127.0.0.1:" + hold.getLocalPort() + "/files/zips/gone.zip");
            // The same intent is reused with the effect's zip url pointed at the socket, so only
            // the download differs from the first preview.
            FullScreenActivity failing = preview(intent.putExtra("mList", effect));
            failing.findViewById(R.id.imgCreate).performClick();
            failing.findViewById(R.id.imgCreate).performClick();
            hold.accept().close();
        }
        // Both the first toast and the end of every download thread are awaited, so a second
        // failing download has also finished before counting.
        waitFor(() -> ShadowToast.shownToastCount() > toasts && downloadsDone());
        // Idling the main looper runs any error callback the finished threads posted; without it a
        // second toast could still be queued and go uncounted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Downloading Failed Please try again", ShadowToast.getTextOfLatestToast());
    }
}
