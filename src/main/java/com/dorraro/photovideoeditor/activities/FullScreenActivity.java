/*
 * Plays one effect's sample video in a portrait, full-screen loop, with back, create, share and
 * package-targeted share buttons. Create and both shares need the effect's unzipped theme folder.
 * If it is missing, they download the effect zip with PRDownloader into the themes directory and
 * show a progress dialog. When the download completes, they unzip it and then share sample.mp4 or
 * open ImageSelectActivity. onCreate must build the dialog before any click reaches startDownload.
 * downloadTasks links an asset id plus an S or D suffix to a downloader id, so a repeat tap
 * resumes a paused download or leaves a running one alone.
 */
package com.dorraro.photovideoeditor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.player.ui.widget.VideoView;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {

	private String finalPath;
	private ImageView whatsappButton, createButton, shareButton, backButton;
	private VideoView videoView;
	private AdConfig videoItem;
	private boolean isOnline = false;

	/**
	 * Public static switches read by enterFullScreen. Both default to true, and other code can
	 * clear them before it runs.
	 */
	public static boolean hideActionBar = true;
	public static boolean setFullscreenFlag = true;

	/**
	 * startDownload adds one entry per call. Its id is the asset id plus S for share or D for
	 * create, and its download id starts at -1 until updateTaskId sets it.
	 */
	private ArrayList<AdConfig> downloadTasks = new ArrayList<>();

	private AlertDialog downloadDialog;

	@SuppressLint("RestrictedApi")
	public static void enterFullScreen(Context context) {
		if (hideActionBar) {
			if (getAppCompatActivity(context) != null) {
				final ActionBar actionBar = getAppCompatActivity(context).getSupportActionBar();
				if (actionBar != null) {
					actionBar.setShowHideAnimationEnabled(false);
					actionBar.hide();
				}
			}
		}

		if (setFullscreenFlag) {
			final Window window = getWindowOf(context);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static Window getWindowOf(Context context) {
		if (getAppCompatActivity(context) != null)
			return getAppCompatActivity(context).getWindow();
		else
			return getActivityOf(context).getWindow();
	}

	/**
	 * Recurses through the support library ContextThemeWrapper base contexts until it reaches an
	 * AppCompatActivity. Null or any other context type yields null.
	 */
	public static AppCompatActivity getAppCompatActivity(Context context) {
		if (context == null)
			return null;
		else if (context instanceof AppCompatActivity)
			return (AppCompatActivity) context;
		else if (context instanceof ContextThemeWrapper)
			return getAppCompatActivity(
					((ContextThemeWrapper) context).getBaseContext());

		return null;
	}

	public static Activity getActivityOf(Context context) {
		if (context == null) {
			return null;
		} else if (context instanceof Activity) {
			return (Activity) context;
		} else if (context instanceof ContextWrapper) {
			return getActivityOf(
					((ContextWrapper) context).getBaseContext());
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_video_full);
		enterFullScreen(this);
		// The launching intent must carry an AdConfig under "mList". Its online flag later decides
		// whether a view is reported.
		videoItem = (AdConfig) getIntent().getSerializableExtra("mList");
		isOnline = videoItem.isOnline();
		Logger.debug("mVideoList", "In.." + videoItem.toString());
		String mVideoUrl = videoItem.getEffectSample();
		backButton = (ImageView) findViewById(R.id.imgBack);
		whatsappButton = (ImageView) findViewById(R.id.imgWhatsappp);
		shareButton = (ImageView) findViewById(R.id.imgShare);
		createButton = (ImageView) findViewById(R.id.imgCreate);
		backButton.setVisibility(View.VISIBLE);
		whatsappButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		createButton.setVisibility(View.VISIBLE);
		videoView = (VideoView) findViewById(R.id.mVideoView);
		backButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.layoutRelative);
		videoView.initPlayer();
		ViewCompat.setTransitionName(relative, "detail:header:image");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Uri uri = Uri.parse(mVideoUrl);
		videoView.setVideoURI(uri);
		Logger.debug("mVideoUrl", "In.." + mVideoUrl);
		// Playback starts once the video is prepared and restarts on every completion, so the
		// sample loops.
		videoView.setOnPreparedListener(
				() -> {
					videoView.start();
					trackVideoView(videoItem);
				}
		);
		videoView.setOnCompletionListener(
				() -> videoView.restart()
		);
		// Creates downloadDialog and dialogView now, because startDownload uses both and would
		// fail without them.
		showDownloadDialog(false);
	}

	/**
	 * Reports a view action only when the item is not flagged online and has a sample URL.
	 */
	private void trackVideoView(AdConfig config) {
		if (!isOnline && config.getEffectSample() != null) {
			AppUtils.reportEffectAction(FullScreenActivity.this, config.getId(), Constants.viewAction);
			Logger.debug("ViewEntry_Online", config.getId() + " == " + config.getEffectSample());
		}
	}


	private void releasePlayer() {
		Logger.debug("ExoMediaPlayer", "Release Player");
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.release();
			videoView = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("ExoMediaPlayer", "onDestroy");
		releasePlayer();
	}

	@Override
	protected void onPause() {
		Logger.info("ExoMediaPlayer", "onPause");
		super.onPause();
		videoView.pause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {

		// Each action derives the same folder: the themes directory plus the zip's base name. If
		// the folder exists, the effect is already unzipped and the action runs at once instead of
		// downloading.
		if (view.getId() == R.id.imgCreate) {

			String outputPath = AppUtils.getThemesDirectory(FullScreenActivity.this) + File.separator +
					AppUtils.getFileNameWithoutExtension(videoItem.getEffectZip());

			if (!new File(outputPath).exists()) {
				startDownload(false);

			} else {
				videoItem.setFolderPath(outputPath);
				MyApplication.showInterstitialThenStart(this, ImageSelectActivity.class, true, videoItem);
				Logger.debug("finalPath", "isExist");
			}
		} else if (view.getId() == R.id.imgShare) {

			String outputPath = AppUtils.getThemesDirectory(FullScreenActivity.this) + File.separator +
					AppUtils.getFileNameWithoutExtension(videoItem.getEffectZip());

			if (!new File(outputPath).exists()) {
				startDownload(true);
			} else {
				AppUtils.shareVideo(this, null, outputPath + File.separator + "sample.mp4");
			}
		} else if (view.getId() == R.id.imgBack) {
			onBackPressed();

		} else if (view.getId() == R.id.imgWhatsappp) {

			String outputPath = AppUtils.getThemesDirectory(FullScreenActivity.this) + File.separator +
					AppUtils.getFileNameWithoutExtension(videoItem.getEffectZip());

			if (!new File(outputPath).exists()) {
				startDownload(true);
			} else {
				String path = outputPath + File.separator + "sample.mp4";
				AppUtils.shareVideo(this, Constants.whatsappPackage, path);
			}
		}
	}

	private View dialogView;

	/**
	 * Inflates dialog_download, wraps it in a CustomAlertDialog-styled AlertDialog, loads a native
	 * ad into mAdsNativeContain and titles it with the effect name. The dialog is only created
	 * here; startDownload shows it.
	 */
	public void showDownloadDialog(boolean isShareOption) {
		Logger.debug("LoadDownloadDialog","in..");
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

		//then we will inflate the custom alert dialog xml that we created
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download, viewGroup, false);

		//Now we need an AlertDialog.Builder object
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

		//setting the view of the builder to our custom view that we already inflated
		builder.setView(dialogView);
		downloadDialog = builder.create();
		MyApplication.showNativeAd(this, (FrameLayout) dialogView.findViewById(R.id.mAdsNativeContain));
		((TextView) dialogView.findViewById(R.id.tv_title)).setText(videoItem.getEffectName());
	}


	/**
	 * For asset 12, a share tap adds the entry 12S with download id -1, shows the dialog and
	 * starts or resumes the download.
	 */
	public void startDownload(boolean isShareOption) {
		downloadDialog.show();
		AdConfig conf = new AdConfig();
		conf.setId(videoItem.getId() + (isShareOption ? "S" : "D"));
		conf.setDownloadId(-1);
		downloadTasks.add(conf);
		downloadVideo(videoItem, dialogView, isShareOption, downloadDialog);
	}

	private void downloadVideo(final AdConfig videos, View view, final boolean isShare, final AlertDialog dialog) {

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressShare);
		progressText = (TextView) view.findViewById(R.id.txtProgressShare);
		String dirPath = AppUtils.getThemesDirectory(FullScreenActivity.this);

		Logger.debug("DownloadVideo", "dirPath" + dirPath);

		if (videos.getEffectZip() != null) {
			// A running download for this asset and mode is left alone, a paused one is resumed,
			// and otherwise a new download starts.
			if (Status.RUNNING != PRDownloader.getStatus(findTaskId(downloadTasks, videos.getId(), isShare))
					) {

				if (Status.PAUSED == PRDownloader.getStatus(findTaskId(downloadTasks, videos.getId(), isShare))) {
					PRDownloader.resume(findTaskId(downloadTasks, videos.getId(), isShare));

				} else {


					// Saves the file as the zip's base name plus .zip, which is the exact name
					// onDownloadComplete searches for.
					int downloadId = PRDownloader.download(videos.getEffectZip(), dirPath, AppUtils.getFileNameWithoutExtension(videos.getEffectZip()) + ".zip")
							.build()
							.setOnProgressListener(
									progress -> {
										// Multiplies in long before dividing, so large byte counts
										// cannot overflow, and the division truncates. For
										// example, 512000 of 2048000 bytes gives 25.
										long percentage = progress.currentBytes * 100L / progress.totalBytes;
										progressBar.setProgress((int) percentage);
										Logger.debug("progressPercent", "=> " + String.valueOf(percentage) + "%");
										progressText.setText(String.valueOf(percentage) + "%");

									}
							)
							.start(new OnDownloadListener() {
								@Override
								public void onDownloadComplete() {

									progressText.setText("100%");
									// Scans the themes directory and compares each file name after
									// the last slash with the saved zip name. Only the matching
									// file is unzipped, into the themes directory itself.
									File folder = new File(AppUtils.getThemesDirectory(FullScreenActivity.this));
									//Check files under root folder
									File[] listOfFiles = folder.listFiles();
									for (File file : listOfFiles) {
										String zipFileName = file.getAbsolutePath();
										String title = zipFileName.substring(zipFileName.lastIndexOf("/")+1);
										Logger.debug("title",""+title);

										if(!title.equals(AppUtils.getFileNameWithoutExtension(videos.getEffectZip()) + ".zip")){
											Logger.debug("titleExist","not used");
										}
										else {
											Logger.debug("titleExist", "used" + file.getAbsolutePath());

											try {
												progressText.setText("Done");
												// Unzips using the third argument from
												// Constants.stringZip(), then deletes the zip,
												// reports a used action and records the unzipped
												// folder in finalPath.
												ir.mahdi.mzip.zip.ZipArchive.unzip(file.getAbsolutePath() + File.separator,
														folder.getAbsolutePath(),
														Constants.stringZip());

												//after uzip data lets delete dir
												File deleteDir = new File(file.getAbsolutePath() + File.separator);
												deleteDir.delete();

												AppUtils.reportEffectAction(FullScreenActivity.this, videoItem.getId(), Constants.usedAction);

												finalPath = AppUtils.getThemesDirectory
														(FullScreenActivity.this) +
														File.separator +
														AppUtils.getFileNameWithoutExtension(videoItem.getEffectZip());
												Logger.debug("finalPath Not available", "In..");
											} catch (Exception e) {
												Logger.debug("IOException", "In.." + e.getMessage());
												Toast.makeText(FullScreenActivity.this, "Downloading Failed Please try again", Toast.LENGTH_SHORT).show();
												dialog.dismiss();
												return;
											}
										}
									}
									// After the scan, a share download shares sample.mp4 from
									// finalPath. A create download stores finalPath on the
									// AdConfig and opens ImageSelectActivity behind an
									// interstitial.
									dialog.dismiss();
									if (isShare) {
										String outputPath = finalPath + File.separator + "sample.mp4";
										AppUtils.shareVideo(FullScreenActivity.this, null, outputPath);
									} else {
										Logger.debug("finalPath", "++++++++++++++++++++++++++++++++++++++" );
										videoItem.setFolderPath(finalPath);
										MyApplication.showInterstitialThenStart(FullScreenActivity.this, ImageSelectActivity.class, true, videoItem);
										Logger.debug("finalPath", "isExist");
									}
									Logger.debug("finalPath", "*********************************************" );
								}

								@Override
								public void onError(com.downloader.Error error) {
									Toast.makeText(FullScreenActivity.this, "Downloading Failed Please try again", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									progressText.setText("");
									progressBar.setProgress(0);
									updateTaskId(downloadTasks, videos.getId(), 0);
								}
							});

					// Records the new id only after start returns, so later taps can find it.
					updateTaskId(downloadTasks, videos.getId(), downloadId);
				}
			}
		} else {
			Toast.makeText(FullScreenActivity.this, "Your Video Is not Avilable.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the download id of the first entry whose id contains the asset id plus the mode
	 * suffix, or -1 when none matches or the list is empty. For example, asset 12 in share mode
	 * matches 12S.
	 */
	private int findTaskId(ArrayList<AdConfig> downloadTasks, String assetId, boolean isShare) {

		int findId = -1;
		String assetMode = isShare ? "S" : "D";
		for (AdConfig conf : downloadTasks) {
			if (conf.getId() != null && conf.getId().contains(assetId + assetMode)) {
				findId = conf.getDownloadId();
				break;
			} else {
				findId = -1;
			}
		}
		return findId;
	}

	/**
	 * Matches on the asset id alone, so the S and D entries for one asset both receive the id.
	 */
	private void updateTaskId(ArrayList<AdConfig> downloadTasks, String assetId, int id) {
		for (AdConfig conf : downloadTasks) {
			if (conf.getId() != null && conf.getId().contains(assetId)) {
				conf.setDownloadId(id);
			}

		}
	}

	private TextView progressText;
}
