/*
 * Follows photo picking end to end. ImageSelectActivity reads an encrypted template, and a slot
 * click opens GalleryActivity, which lists albums from a ContentProvider registered under the
 * "media" authority. An album opens OpenGalleryImage, and the chosen paths travel back up the
 * chain until ImageSelectActivity starts CropActivity with the photo and the slot size.
 * Robolectric only records started intents, so each result is handed back with receiveResult. The
 * static rows list is shared by the tests and the provider.
 */
package com.dorraro.photovideoeditor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.GalleryActivity;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.activities.OpenGalleryImage;
import com.dorraro.photovideoeditor.crop.CropActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.utils.DecriptJsonScript;
import com.dorraro.photovideoeditor.utils.EncryptScript;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Albums from the media store, an album's photos selectable up to maxSelection, Done returns the paths. */
public class GalleryTest extends AppTest {
    /**
     * Rows of {bucket, path}; static so the provider instance that Robolectric creates reads what
     * the test put in. openGallery clears it each time.
     */
    static final List<String[]> rows = new ArrayList<>();

    /** The media store as a device answers it: rows of (bucket, file), filtered by bucket name. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Any column list is answered: "_data" gets the path, columns starting with "bucket" get
         * the bucket, and every other column gets the file name. A null selection returns all
         * rows. "bucket_display_name=?" keeps rows whose bucket equals args[0], and any other
         * selection returns none. Uri and sort order are ignored, so rows come back in insertion
         * order.
         */
        public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (String[] r : rows) {
                if (sel != null && !("bucket_display_name=?".equals(sel) && r[0].equals(args[0]))) continue;
                Object[] v = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) v[i] = cols[i].equals("_data") ? r[1] : cols[i].startsWith("bucket") ? r[0] : new File(r[1]).getName();
                c.addRow(v);
            }
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A real PNG file (left tenth red, the rest blue) in the app's files dir. */
    static String png(Context ctx, String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The red band is columns 0 to w/10−1: 0–79 for 800 wide. For widths under 10, w/10 is 0
        // and the whole image stays blue.
        for (int x = 0; x < w / 10; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, Color.RED);
        File f = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** A real tap (down, up) at the centre of the item's view, as a finger gives it. */
    static void tap(RecyclerView list, int position) {
        // The item must be laid out before its coordinates can be read.
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View child = list.getLayoutManager().findViewByPosition(position);
        // Child left and top are relative to the RecyclerView, so the point is in the coordinates
        // dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point read as a click, not a scroll or long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the rebind after the click finish before callers read the overlay.
        waitFor(() -> !list.isAnimating() && !list.isLayoutRequested());
    }

    static int overlay(RecyclerView list, int position) {
        // Visibility of the item's image2 view, which the tests below treat as the selected mark.
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.image2).getVisibility();
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private GalleryActivity openGallery(Intent intent, String... bucketAndPath) {
        rows.clear();
        // Arguments come in pairs, bucket then path.
        for (int i = 0; i < bucketAndPath.length; i += 2) rows.add(new String[]{bucketAndPath[i], bucketAndPath[i + 1]});
        // Registers Media under "media", the MediaStore authority, so the gallery's media queries
        // reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** A template folder with one 400x300 slot, json.txt encrypted with the template key as the server makes it. */
    private ImageSelectActivity openTemplate() throws Exception {
        File dir = new File(app.getFilesDir(), "tpl");
        dir.mkdirs();
        // One static video, one 400x300 image slot named a.png, and a command.
        byte[] json = "{\"static\":[{\"name\":\"v.mp4\"}],\"image\":[{\"name\":\"a.png\",\"width\":\"400\",\"height\":\"300\"}],\"cmd\":\"-i a.png\"}".getBytes(StandardCharsets.UTF_8);
        byte[] key = new DecriptJsonScript().getJsonText().getBytes();
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        // The same bytes from DecriptJsonScript.getJsonText serve as both key and IV.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "json.txt"))) {
            // Zero-padded to whole 16-byte blocks, as in EncryptScript.encrypt, then written as
            // hex text.
            out.write(EncryptScript.bytesToHex(c.doFinal(Arrays.copyOf(json, (json.length + 15) / 16 * 16))).getBytes());
        }
        AdConfig template = new AdConfig();
        template.setFolderPath(dir.getPath());
        template.setEffectSample(dir + "/v.mp4");
        Intent i = new Intent(app, ImageSelectActivity.class).putExtra("mList", template);
        return Robolectric.buildActivity(ImageSelectActivity.class, i).setup().get();
    }

    @Test
    public void pickedPhotoGoesBackAndOnToTheCropper() throws Exception {
        String photo = png(app, "p1.png", 80, 60);
        ImageSelectActivity select = openTemplate();
        RecyclerView slots = select.findViewById(R.id.rv_image_count);
        waitFor(() -> slots.getLayoutManager().findViewByPosition(0) != null);
        slots.getLayoutManager().findViewByPosition(0).findViewById(R.id.rl_pick_image).performClick();
        // The slot click starts the gallery. This intent both builds GalleryActivity and is the
        // request the gallery's result is later matched to.
        Intent toGallery = nextStarted(select);
        GalleryActivity gallery = openGallery(toGallery, "Camera", photo);
        assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.tvTitle)).getText().toString());

        tap(grid(gallery), 0);
        Intent toAlbum = nextStarted(gallery);
        assertEquals("Camera", toAlbum.getStringExtra("title"));
        // The album screen gets the bucket as "title" and "Images" as "FROM".
        assertEquals("Images", toAlbum.getStringExtra("FROM"));
        OpenGalleryImage album = Robolectric.buildActivity(OpenGalleryImage.class, toAlbum).setup().get();
        tap(grid(album), 0);
        assertEquals(View.VISIBLE, overlay(grid(album), 0));
        album.findViewById(R.id.imgDone).performClick();
        // Done returns the selected paths as the string list "result".
        assertEquals(Arrays.asList(photo), shadowOf(album).getResultIntent().getStringArrayListExtra("result"));

        // Once the album's result is fed back, the gallery ends with RESULT_OK, forwarding
        // "result" and adding "mode" "Images".
        shadowOf(gallery).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent picked = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(photo), picked.getStringArrayListExtra("result"));
        assertEquals("Images", picked.getStringExtra("mode"));

        // With the picked path, ImageSelectActivity starts CropActivity with the photo as Uri
        // "mUrl" and the slot's MediaItem sized "400" by "300" from the template JSON.
        shadowOf(select).receiveResult(toGallery, Activity.RESULT_OK, picked);
        Intent toCrop = nextStarted(select);
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(Uri.parse(photo), toCrop.getParcelableExtra("mUrl"));
        MediaItem slot = (MediaItem) toCrop.getSerializableExtra("mList");
        assertEquals("400", slot.getWidth());
        assertEquals("300", slot.getHeight());
    }

    @Test
    public void albumsGroupByBucketAndSelectionStopsAtTheLimit() throws Exception {
        String a = png(app, "a.png", 8, 8), b = png(app, "b.png", 8, 8), c = png(app, "c.png", 8, 8);
        String gone = app.getFilesDir() + "/gone.png";
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("title", "Gallery").putExtra("mode", 2).putExtra("maxSelection", 1);
        // Camera holds a, a missing file and b; Lost holds only the missing file; Shots holds c.
        // Two albums result, so a bucket whose only file is missing is dropped, and Shots is
        // listed before Camera.
        GalleryActivity gallery = openGallery(intent, "Camera", a, "Camera", gone, "Lost", gone, "Camera", b, "Shots", c);
        RecyclerView albums = grid(gallery);
        waitFor(() -> albums.getChildCount() > 0);
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Shots", ((TextView) albums.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Camera", ((TextView) albums.getChildAt(1).findViewById(R.id.title)).getText().toString());

        tap(albums, 1);
        OpenGalleryImage album = Robolectric.buildActivity(OpenGalleryImage.class, nextStarted(gallery)).setup().get();
        RecyclerView photos = grid(album);
        // Camera shows two photos because the missing file is left out.
        assertEquals(2, photos.getAdapter().getItemCount());
        tap(photos, 0);
        tap(photos, 1); // over the limit of 1: ignored
        assertEquals(View.VISIBLE, overlay(photos, 0));
        assertEquals(View.GONE, overlay(photos, 1));
        // Position 0 holds b, so the album lists its photos in reverse row order. selectedPaths is
        // static and read directly.
        assertEquals(Arrays.asList(b), OpenGalleryImage.selectedPaths);
        tap(photos, 0); // a selected photo unselects
        tap(photos, 1);
        assertEquals(View.GONE, overlay(photos, 0));
        assertEquals(View.VISIBLE, overlay(photos, 1));
        // Unselecting frees the single slot, so the second photo, a, can now be chosen.
        assertEquals(Arrays.asList(a), OpenGalleryImage.selectedPaths);
    }
}
