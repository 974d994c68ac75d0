/*
 * Grid picker for the images of one album. It copies the album paths and flags from
 * GalleryActivity's static lists and marks the paths already in the static selectedPaths. Taps
 * then toggle selection, up to GalleryActivity.maxSelection. Because selection lives in static
 * fields, it outlasts this screen and is shared with GalleryActivity, which also gets the count
 * through selectionCount. Done returns the whole selectedPaths list and the "FROM" mode as the
 * activity result. Taps are detected by the nested RecyclerTouchListener.
 */
package com.dorraro.photovideoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.adapters.MediaAdapter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class OpenGalleryImage extends AppCompatActivity {

    //Variables
    private String titleText;
    /**
     * Index-aligned with imagePaths, one flag per tile; the same list object is passed to
     * MediaAdapter.
     */
    public static List<Boolean> selectionStates = new ArrayList<>();
    /**
     * Static, so paths picked on earlier visits stay selected; onCreate clears selectionStates and
     * imagePaths but never this list.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static String fromSource;

    //Object for selected list of images
    private List<String> imagePaths = new ArrayList<>();

    //ImageView
    private ImageView backButton;

    //TextView
    private TextView titleView, doneButton;

    //Adapter
    private MediaAdapter adapter;

    //RecyclerView
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_open_gallery);

        Bundle bundle = getIntent().getExtras();
        // The extras must carry "title"; the header keeps showing it unchanged for the whole
        // visit.
        titleText = bundle.getString("title");

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(titleText);
        backButton = (ImageView) findViewById(R.id.imgBack);
        doneButton = (TextView) findViewById(R.id.imgDone);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /*Send Data When Clicked Done*/
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The full selection is returned, including paths chosen on earlier visits or from
                // other albums, not only those from this grid.
                intent.putStringArrayListExtra("result", selectedPaths);
                intent.putExtra("mode", fromSource);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //Gridview
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        Bundle mBundle = getIntent().getExtras();
        fromSource = mBundle.getString("FROM");
        // Both lists are cleared before refilling so a repeat visit does not append to the
        // previous album's entries.
        imagePaths.clear();
        selectionStates.clear();

        // Only the "Images" source fills the grid; any other FROM value leaves both lists empty
        // and shows an empty grid.
        if (fromSource.equals("Images")) {
            imagePaths.addAll(GalleryActivity.albumImagePaths);
            // Assumes GalleryActivity.selectedFlags has one entry per path in
            // GalleryActivity.albumImagePaths.
            selectionStates.addAll(GalleryActivity.selectedFlags);
        }
        setupGallery();
    }


    //Setup Gallery View
    private void setupGallery() {

        //Mark images that are already selected
        for (int i = 0; i < selectionStates.size(); i++) {
            // Marks are restored from selectedPaths by path, overriding the flags copied from
            // GalleryActivity. Example: with selectedPaths [a, c] and imagePaths [a, b, c], the
            // flags become true, false, true.
            if (selectedPaths.contains(imagePaths.get(i))) {
                selectionStates.set(i, true);
            } else {
                selectionStates.set(i, false);
            }
        }

        //Media Adapter
        adapter = new MediaAdapter(imagePaths, selectionStates, getApplicationContext());

        //GridLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        //Recycler Setting
        recyclerView.getItemAnimator().setChangeDuration(0L);
        // With the change duration set to zero just above, notifyItemChanged redraws a toggled
        // tile at once, without the default cross-fade.
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(OpenGalleryImage.this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Three cases are handled. A selected tile is deselected by removing its path. An
                // unselected tile is added only while fewer than maxSelection paths are chosen,
                // and is ignored at the limit. Example with maxSelection 3 and three chosen:
                // tapping a fourth tile does nothing, and tapping a chosen one drops the count to
                // 2.
                if (selectionStates.get(position).equals(true) || selectedPaths.size() >= GalleryActivity.maxSelection) {
                    if (selectionStates.get(position).equals(true)) {
                        // If a flag is true but its path is not in selectedPaths, neither list
                        // changes.
                        if (selectedPaths.indexOf(imagePaths.get(position)) != -1) {
                            selectedPaths.remove(selectedPaths.indexOf(imagePaths.get(position)));
                            selectionStates.set(position, selectionStates.get(position) ? false : true);
                            adapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    selectedPaths.add(imagePaths.get(position));
                    selectionStates.set(position, !selectionStates.get(position));
                    adapter.notifyItemChanged(position);
                }
                // GalleryActivity reads the running count through this static field.
                GalleryActivity.selectionCount = selectedPaths.size();
                if (selectedPaths.size() != 0) {
                    titleView.setText(titleText);
                } else {
                    titleView.setText(titleText);
                }
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));

    }

    /**
     * Reports an item tap when the gesture detector sees a single tap up, and reports a long press
     * through its callback. onInterceptTouchEvent always returns false, so touches still reach the
     * grid for scrolling and reach its item views.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private OpenGalleryImage.ItemClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OpenGalleryImage.ItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the
                    // ACTION_UP of a tap, which is what onInterceptTouchEvent checks before firing
                    // onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }


}
