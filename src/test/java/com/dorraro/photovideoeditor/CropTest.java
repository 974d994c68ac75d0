/*
 * Exercises CropActivity, which is opened with a photo Uri as "mUrl" and the slot as a MediaItem
 * in "mList". Crop mode saves a centre crop, full mode saves the whole photo inside a frame with
 * the slot's aspect, and back returns RESULT_CANCELED with no path. Done must write a PNG into
 * FileUtils.getImagesDirectory at the slot's exact pixel size, return its path as "cropUrl" and
 * finish.
 */
package com.dorraro.photovideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dorraro.photovideoeditor.crop.CropActivity;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.utils.FileUtils;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crop or full mode, Done saves a PNG of the slot's exact size, back cancels. */
public class CropTest extends AppTest {

    /** Opened as ImageSelectActivity.launchCropper opens it, on an 800x400 photo whose left tenth is red. */
    private CropActivity open(int width, int height) throws Exception {
        MediaItem slot = new MediaItem();
        // MediaItem keeps width and height as strings, hence the "" + concatenation.
        slot.setWidth("" + width);
        slot.setHeight("" + height);
        Intent i = new Intent(app, CropActivity.class)
                .putExtra("mUrl", Uri.parse(GalleryTest.png(app, "photo.png", 800, 400))).putExtra("mList", slot);
        return Robolectric.buildActivity(CropActivity.class, i).setup().get();
    }

    /** Done: the saved PNG, checked for its folder and exact size. */
    private Bitmap done(CropActivity crop) {
        crop.findViewById(R.id.imgDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File saved = new File(shadowOf(crop).getResultIntent().getStringExtra("cropUrl"));
        assertEquals(FileUtils.getImagesDirectory(crop), saved.getParent());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // 400x300 is the slot size every call of open in this class uses, so done fits only those
        // calls.
        assertEquals(400, png.getWidth());
        assertEquals(300, png.getHeight());
        assertTrue(crop.isFinishing());
        return png;
    }

    @Test
    public void savesTheCropOrTheWholePhotoAtTheSlotSize() throws Exception {
        CropActivity crop = open(400, 300);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.imgCropView).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.layoutFull).getVisibility());
        // a 4:3 crop of the centre leaves the red edge out
        assertEquals(Color.BLUE, done(crop).getPixel(0, 150));

        crop = open(400, 300);
        crop.findViewById(R.id.btnFull).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.layoutFull).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.imgCropView).getVisibility());
        View frame = crop.findViewById(R.id.layoutBlur);
        // Done is pressed only after the frame has been laid out with a nonzero width.
        waitFor(() -> frame.getWidth() > 0);
        // the whole photo, red edge included
        assertEquals(Color.RED, done(crop).getPixel(2, 150));
    }

    @Test
    public void frameKeepsTheSlotAspectOnEitherScreenSideAndBackCancels() throws Exception {
        // mdpi makes 1 dp equal 1 px. Portrait 320 wide: the frame takes the full width and
        // 320·3/4 = 240 in height. Landscape 320 tall: the frame takes the full height and 320·4/3
        // = 426.67, kept as 426.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-port-mdpi");
        ViewGroup.LayoutParams frame = open(400, 300).findViewById(R.id.layoutBlur).getLayoutParams();
        assertEquals(320, frame.width);
        assertEquals(240, frame.height);
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land-mdpi");
        CropActivity crop = open(400, 300);
        frame = crop.findViewById(R.id.layoutBlur).getLayoutParams();
        assertEquals(426, frame.width);
        assertEquals(320, frame.height);

        // Back must cancel and leave "cropUrl" out of the result intent.
        crop.findViewById(R.id.imgBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(shadowOf(crop).getResultIntent().hasExtra("cropUrl"));
        assertTrue(crop.isFinishing());
    }
}
