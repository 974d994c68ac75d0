/*
 * Lists saved videos by file path, each row showing a thumbnail and a delete button. Tapping a row
 * wraps the path in a new AdConfig as its effect sample and passes it to
 * MyApplication.showInterstitialThenStart with MyCreationPreview. Deleting removes the file from
 * storage and, only if that succeeds, removes the path from the list and redraws. The list is kept
 * by reference, so the caller's list shrinks too.
 */
package com.dorraro.photovideoeditor.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.MyCreationPreview;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import java.io.File;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> videoPaths;

    private Activity activity;
    public VideoAdapter(Activity activity, List<String> filesList){
        videoPaths=filesList;
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same video layout.
        return createViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_thumb_video_my, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final String path=videoPaths.get(i);

        final VideoViewHolder itemViewHolder = (VideoViewHolder) viewHolder;
        Logger.log("videoLink",""+path);

        // Uri.fromFile turns the path into a file URI, from which Glide loads a still image of the
        // video. A version at 60% of full size is shown first.
        Uri myUri=Uri.fromFile(new File(path));
        Glide.with(activity).load(myUri).thumbnail(0.6f).into(itemViewHolder.thumbnail);

        itemViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video path travels to MyCreationPreview as the AdConfig's effect sample.
                AdConfig adConfig=new AdConfig();
                adConfig.setEffectSample(path);
                MyApplication.showInterstitialThenStart(activity,MyCreationPreview.class,true,adConfig);
            }
        });
        itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(path);
                // exists() is checked first so a missing file never counts as deleted. When either
                // check fails, no message appears and the row stays.
                boolean deleted = file.exists() && file.delete();
                if (deleted) {
                    Toast.makeText(activity,"Successfully Delete",Toast.LENGTH_SHORT).show();
                    // remove with an int argument removes by index, not by value.
                    // notifyDataSetChanged then rebinds the visible rows, so their click listeners
                    // capture their new indexes.
                    videoPaths.remove(i);
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;
        private ImageView thumbnail;
        private ImageView deleteButton;
        public VideoViewHolder(View itemView) {
            super(itemView);
            mainLayout = this.itemView.findViewById(R.id.ll_main_view);
            thumbnail = this.itemView.findViewById(R.id.iv_thumb);
            deleteButton = this.itemView.findViewById(R.id.item_delete);
        }
    }



}
