/*
 * Shows the device's image albums in a three-column grid and gathers a selection through
 * OpenGalleryImage. queryBuckets keeps one newest existing image per album name. Tapping an album
 * fills the static albumImagePaths and selectedFlags with that album's images and opens
 * OpenGalleryImage for request 1007. Done, or an OK result with data, returns
 * OpenGalleryImage.selectedPaths under "result" and its fromSource under "mode". These static
 * lists are shared across screens, so they are reset in onCreate and before each album load.
 */
package com.dorraro.photovideoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.adapters.AlbumAdapter;
import com.dorraro.photovideoeditor.utils.Logger;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

	/**
	 * Parallel lists: selectedFlags holds one false for each path in albumImagePaths, at the same
	 * index.
	 */
	public static List<String> albumImagePaths = new ArrayList<>();
	public static List<Boolean> selectedFlags = new ArrayList<>();
	public static int selectionCount = 0;
	public static int maxSelection;
	public static String title;
	public static int mode;
	private static RecyclerView recyclerView;
	private List<String> bucketNames = new ArrayList<>();
	private List<String> bucketPaths = new ArrayList<>();
	private TextView titleView;
	private final String[] bucketProjection = new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Video.Media.DATA};
	private final String[] imageProjection = new String[]{MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATA};
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_gallery);
		titleView = (TextView) findViewById(R.id.tvTitle);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		TextView imgDone = (TextView) findViewById(R.id.imgDone);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imgDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		// The intent must carry extras with title, maxSelection and mode. A maxSelection that is 0
		// or absent becomes Integer.MAX_VALUE.
		title = getIntent().getExtras().getString("title");
		maxSelection = getIntent().getExtras().getInt("maxSelection");
		if (maxSelection == 0) maxSelection = Integer.MAX_VALUE;
		mode = getIntent().getExtras().getInt("mode");
		titleView.setText(title);
		selectionCount = 0;
		reloadBuckets();
		// Clears OpenGalleryImage's stored selection so a new visit does not return paths picked
		// on an earlier one.
		OpenGalleryImage.selectionStates.clear();
		OpenGalleryImage.selectedPaths.clear();
	}

	private void reloadBuckets() {
		bucketPaths.clear();
		albumImagePaths.clear();
		bucketNames.clear();
		queryBuckets();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		// The adapter holds these exact list objects, which is why queryBuckets refills them in
		// place rather than replacing them.
		adapter = new AlbumAdapter(bucketNames, bucketPaths, this);
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Loads the tapped album into the static lists before OpenGalleryImage starts.
				queryBucketImages(bucketNames.get(position));
				Intent intent = new Intent(GalleryActivity.this, OpenGalleryImage.class);
				intent.putExtra("title", bucketNames.get(position));
				intent.putExtra("FROM", "Images");
				startActivityForResult(intent, 1007);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		}));
		adapter.notifyDataSetChanged();
	}

	public void queryBuckets() {
		// Query for all albums
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				bucketProjection, null, null, MediaStore.Video.Media.DATE_ADDED);
		List<String> names = new ArrayList<>(cur.getCount());
		List<String> paths = new ArrayList<>(cur.getCount());
		final HashSet<String> hashNames = new HashSet<>();
		// Rows are sorted by DATE_ADDED ascending and read from the last row back, so the first
		// row seen for an album is its newest image. Rows with a name already in hashNames, or
		// whose file is gone, are skipped. For example, Camera images a (old) and b (new) with a
		// Screenshots image c between them give names [Camera, Screenshots] and paths [b, c].
		boolean hasNext = cur.moveToLast();
		if (hasNext) {
			do {
				// If the thread is interrupted abort execution immediately
				if (Thread.interrupted()) {
					// An interrupt returns with the previous bucket lists left untouched.
					return;
				}

				// Extract the name
				String name = cur.getString(cur.getColumnIndex(bucketProjection[0]));
				String path = cur.getString(cur.getColumnIndex(bucketProjection[1]));
				if (new File(path).exists()) {
					if (!hashNames.contains(name)) {
						names.add(name);
						paths.add(path);
						hashNames.add(name);
					}
				}
			} while (cur.moveToPrevious());
		}
		cur.close();
		if (names == null) bucketNames = new ArrayList<>();
		bucketNames.clear();
		bucketPaths.clear();
		bucketNames.addAll(names);
		bucketPaths.addAll(paths);
	}

	/**
	 * Filters by bucket display name and keeps each existing path once, newest first, adding a
	 * false flag for each path it keeps.
	 */
	public void queryBucketImages(String name) {
		selectedFlags.clear();
		// Query for all images of the album
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				imageProjection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME.concat("=?"), new String[]{name},
				MediaStore.Video.Media.DATE_ADDED);
		List<String> paths = new ArrayList<>(cur.getCount());
		final HashSet<String> hashPaths = new HashSet<>();
		boolean hasNext = cur.moveToLast();
		if (hasNext) {
			do {
				// If the thread is interrupted abort execution immediately
				if (Thread.interrupted()) {
					return;
				}

				// Extract the path
				String path = cur.getString(cur.getColumnIndex(imageProjection[1]));
				if (new File(path).exists()) {
					if (!hashPaths.contains(path)) {
						paths.add(path);
						hashPaths.add(path);
						selectedFlags.add(false);
					}
				}
			} while (cur.moveToPrevious());
		}
		cur.close();
		if (paths == null) paths = new ArrayList<>();
		albumImagePaths.clear();
		albumImagePaths.addAll(paths);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Resets the title only once something has been selected.
		if (selectionCount > 0) {
			titleView.setText(title);
		}
	}

	/**
	 * Builds the result from OpenGalleryImage's static selection; nothing in this activity's own
	 * state is used.
	 */
	private void returnSelection() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("result", OpenGalleryImage.selectedPaths);
		intent.putExtra("mode", OpenGalleryImage.fromSource);
		GalleryActivity.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1007 that carries non-null data closes this screen with
		// the selection.
		if (resultCode == Activity.RESULT_OK && requestCode == 1007) {
			if (null != data) {
				Logger.debug("data", "In.." + data.getData());
				returnSelection();
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	/**
	 * Turns taps and long presses on grid children into OnItemClickListener calls without
	 * consuming the touches.
	 */
	public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
		private OnItemClickListener mListener;
		private GestureDetector mGestureDetector;

		public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
			mListener = listener;
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Returning true on the up of a single tap makes onInterceptTouchEvent report
					// a click.
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (childView != null && mListener != null) {
						mListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
					}
				}
			});
		}


		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View childView = rv.findChildViewUnder(e.getX(), e.getY());
			if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
				mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
			}
			// Always returns false, so RecyclerView still gets every event and scrolling keeps
			// working.
			return false;
		}
	}
}
