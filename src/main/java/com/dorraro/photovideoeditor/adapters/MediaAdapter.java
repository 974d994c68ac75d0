/*
 * Shows a grid of media thumbnails with a selection overlay, reading paths and selection flags
 * from two parallel lists by the same index. The item count comes from paths, so selected needs an
 * entry for every path or binding throws IndexOutOfBoundsException. Both lists are kept by
 * reference, and a changed flag shows only after its row is bound again.
 */
package com.dorraro.photovideoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.magicvideomaker.photovideoeditor.R;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> paths;
    private List<Boolean> selected;

    public MediaAdapter(List<String> paths, List<Boolean> selected, Context context) {
        this.paths = paths;
        this.context = context;
        this.selected = selected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder vh = (MediaViewHolder) holder;
        bindMedia(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private FrameLayout selectionFrame;

        MediaViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            selectionFrame = (FrameLayout) v.findViewById(R.id.image2);
        }
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item, parent, false);
        return new MediaViewHolder(v);
    }

    public void bindMedia(final MediaViewHolder holder, int position) {
        // Thumbnails are cropped to 153 by 160 pixels with no fade-in. They skip Glide's memory
        // cache, so each bind loads the image again rather than reusing an in-memory copy.
        Glide.with(context).load("file://"+(paths.get(position))).apply(new RequestOptions().override(153, 160).centerCrop().dontAnimate().skipMemoryCache(true)).into(holder.image);
        // equals(true) compares against the boxed Boolean.TRUE. A null entry in selected throws
        // NullPointerException here.
        if (selected.get(position).equals(true)) {
            holder.selectionFrame.setVisibility(View.VISIBLE);
        } else {
            holder.selectionFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

}
