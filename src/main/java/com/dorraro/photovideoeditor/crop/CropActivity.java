/*
 * Lets the user fit one picked image into a slot of fixed width and height, either by cropping
 * with the slot's aspect ratio locked or by showing the whole image over a blurred copy of itself,
 * with a seek bar setting the blur radius. onCreate reads the slot size and the image URI from the
 * launching Intent, decodes the image once for the blur, sizes the blur frame to the slot's ratio
 * and opens crop mode. useCrop, switched by the two mode buttons, decides at Done whether the crop
 * view's selection or a snapshot of the blur frame is scaled to the slot size, saved and returned
 * under "cropUrl".
 */
package com.dorraro.photovideoeditor.crop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.utils.Logger;

import io.fabric.sdk.android.Fabric;

public class CropActivity extends AppCompatActivity {

    AppCompatTextView cropButton, fullButton;
    ImageView backButton;
    ImageCropView cropView;
    TextView doneButton;
    ProgressBar progressBar;

    ImageView imageView, imageBgView;
    FrameLayout blurLayout;
    LinearLayout fullLayout;
    SeekBar blurSeekBar;
    private TextView valueText;

    private String imagePath;
    private Bitmap bitmap;
    private CropInfo cropInfo;
    private MediaItem mediaItem;
    private Uri imageUri;

    /**
     * Crop mode is the starting mode; DoneClickListener reads this flag to choose the output
     * source.
     */
    private boolean useCrop = true;

    /**
     * Only a successful result carries the "cropUrl" extra; a canceled result returns an Intent
     * with no extras.
     */
    private void finishWithResult(String imagePath, boolean isCanceled) {
        Intent intent = new Intent();
        int resultCode;
        if (isCanceled)
            resultCode = RESULT_CANCELED;
        else {
            intent.putExtra("cropUrl", imagePath);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, intent);
        finish();
    }

    private void updateCropMode(boolean isCrop) {

        // Both buttons are reset to white first, so only the active mode's button ends up in the
        // accent color.
        fullButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        cropButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        if (isCrop) {
            cropButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            cropView.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);

            // The crop view is given the image path and the slot's width-to-height ratio again on
            // every switch into crop mode.
            cropView.setImageFilePath(imagePath);
            cropView.setAspectRatio(cropInfo.getWidth(), cropInfo.getHeight());
        } else {
            fullButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            cropView.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);

            // Each switch into full mode starts a new async blur of the decoded bitmap. Math.max
            // keeps the radius at least 1, because BlurBuilder turns 0 into its maximum of 25. On
            // the first call from onCreate, the bar's range and default have not been set yet.
            BlurBuilder.with(getApplicationContext()).setAsync(true).setSource(bitmap).setRadius(Math.max(1, blurSeekBar.getProgress())).into(imageBgView);
            imageView.setImageURI(imageUri);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports cancellation, so the caller gets RESULT_CANCELED and no path.
        finishWithResult(null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_crop);

        // The caller must pass a MediaItem under "mList" with the slot's width and height.
        mediaItem = (MediaItem) getIntent().getSerializableExtra("mList");

        cropButton = findViewById(R.id.btnCrop);
        fullButton = findViewById(R.id.btnFull);
        backButton = findViewById(R.id.imgBack);
        cropView = findViewById(R.id.imgCropView);
        doneButton = findViewById(R.id.imgDone);
        progressBar = findViewById(R.id.progress_crop);
        imageView = findViewById(R.id.imgView);
        imageBgView = findViewById(R.id.imgViewBg);
        blurLayout = findViewById(R.id.layoutBlur);
        fullLayout = findViewById(R.id.layoutFull);
        blurSeekBar = findViewById(R.id.mSeekBarBlur);
        valueText = findViewById(R.id.txt_value);

        // The URI's string form is later used directly as a file path, so it must be a plain path
        // for decodeFile and the crop view to load it.
        imageUri = getIntent().getParcelableExtra("mUrl");

        // A missing MediaItem fails here with a NullPointerException, and Integer.parseInt throws
        // NumberFormatException if the width or height is not a decimal integer.
        int height = Integer.parseInt(mediaItem.getHeight());
        int width = Integer.parseInt(mediaItem.getWidth());
        // The name depends on the static selectedPosition, so position 3 gives "image_3.jpg", and
        // each new crop for that position overwrites the same file.
        String fileName = "image_" + ImageSelectActivity.selectedPosition + ".jpg";
        // CropInfo takes the height first, then the file name, then the width.
        cropInfo = new CropInfo(height, fileName, width);

        imagePath = imageUri.toString();

        // decodeFile returns null when the path cannot be decoded; the blur then shows nothing,
        // while the other views still load from the path or URI.
        bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());

        LinearLayout.LayoutParams blurParams = (LinearLayout.LayoutParams) blurLayout.getLayoutParams();
        int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
        int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

        // In portrait the frame takes the full screen width and a height that matches the slot
        // ratio; for example, a screen 1080 wide and a 720x1280 slot give a height of
        // 1080*1280/720 = 1920. In landscape the screen height is kept and the width is derived
        // instead, and integer division drops any fraction.
        if (SCREEN_WIDTH < SCREEN_HEIGHT) {
            blurParams.width = SCREEN_WIDTH;
            blurParams.height = (SCREEN_WIDTH * cropInfo.getHeight()) / cropInfo.getWidth();
        } else {
            blurParams.width = (SCREEN_HEIGHT * cropInfo.getWidth()) / cropInfo.getHeight();
            blurParams.height = SCREEN_HEIGHT;
        }

        blurLayout.setLayoutParams(blurParams);

        // Must run after cropInfo and bitmap are set, because crop mode reads the ratio and full
        // mode blurs the bitmap.
        updateCropMode(useCrop);

        cropButton.setOnClickListener(new CropClickListener());
        fullButton.setOnClickListener(new FullClickListener());
        doneButton.setOnClickListener(new DoneClickListener());
        backButton.setOnClickListener(new BackClickListener());

        int MIN = 1;
        int MAX = 25;
        int DEFAULT_VALUE = 10;

        // SeekBar.setMin exists only from API 26, so older devices keep a minimum of 0, which the
        // listener maps to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            blurSeekBar.setMin(MIN);
        blurSeekBar.setMax(MAX);
        blurSeekBar.setProgress(DEFAULT_VALUE);
        // Shows the raw radius with a percent sign, so 10 appears as "10%".
        valueText.setText(String.valueOf(DEFAULT_VALUE) + "%");
        blurSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

    }

    /**
     * Only the end of a drag does any work, so each drag starts one blur on release instead of one
     * per progress step.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            int progress = seekBar.getProgress();
            // The label shows the bar's value before the clamp below, so it can read "0%" while
            // the blur uses radius 1.
            valueText.setText(String.valueOf(progress) + "%");

            // A radius of 0 would make BlurBuilder fall back to 25, giving the strongest blur
            // instead of the weakest.
            if (progress == 0) progress = 1;

            BlurBuilder.with(getApplicationContext()).setAsync(true).setSource(bitmap).setRadius(progress).into(imageBgView);

        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The work below runs on the main thread, and the activity finishes at the end, so
            // these views are not restored.
            doneButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            int height = Integer.parseInt(mediaItem.getHeight());
            int width = Integer.parseInt(mediaItem.getWidth());
            // Crop mode takes the crop view's selection; full mode snapshots blurLayout, which
            // holds the blurred background and the whole image as drawn.
            Bitmap outputBitmap = useCrop ? cropView.getCroppedImage() : BitmapUtils.captureView(blurLayout);
            // Scaled to exactly the slot size with filtering, whatever the source's ratio.
            outputBitmap = Bitmap.createScaledBitmap(outputBitmap, width, height, true);

            // saveBitmap returns the images directory, and resolvePath joins it with the same file
            // name to give the full path sent back to the caller.
            String outputPath = BitmapUtils.saveBitmap(CropActivity.this, cropInfo.getFileName(), outputBitmap);
            Logger.log("outputPath..", "In.." + outputPath);
            Logger.log("loadImageFromStorage..", "In.." + BitmapUtils.resolvePath(outputPath, cropInfo.getFileName()));
            finishWithResult(BitmapUtils.resolvePath(outputPath, cropInfo.getFileName()), false);
        }
    }

    class FullClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            useCrop = false;
            updateCropMode(useCrop);

        }
    }

    class CropClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            useCrop = true;
            updateCropMode(useCrop);

        }
    }
}
