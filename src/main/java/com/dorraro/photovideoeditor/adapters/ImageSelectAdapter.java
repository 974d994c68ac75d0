/*
 * Shows one slot per MediaItem for picking images, each with its sort order as a number and, once
 * selected, the chosen picture. Tapping a slot hands its position and item to
 * ImageSelectActivity.openGalleryForImage. So the context given to the constructor must be that
 * activity, or the click throws ClassCastException. The item list is kept by reference and read by
 * index on each bind.
 */
package com.dorraro.photovideoeditor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.utils.Logger;

import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MediaItem> items;
    private String title;

    public ImageSelectAdapter(Context context, List<MediaItem> items,String title) {
        this.context = context;
        this.items = items;
        this.title= title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only creates ImageSelectViewHolder instances.
        ImageSelectViewHolder vh = (ImageSelectViewHolder) holder;
        bindImage(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageSelectViewHolder(parent, viewType);
    }

    class ImageSelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView indexText;
        private RelativeLayout pickLayout;

        ImageSelectViewHolder(View v) {
            super(v);
            indexText = (TextView) v.findViewById(R.id.tv_index);
            pickLayout = (RelativeLayout) v.findViewById(R.id.rl_pick_image);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        }
    }

    public ImageSelectViewHolder createImageSelectViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_row_item, parent, false);
        return new ImageSelectViewHolder(v);
    }

    public void bindImage(ImageSelectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem item = items.get(position);
        Logger.log("isImageChange", "In.."+item.isSelected());
        // Only selected items show a picture, parsed as a URI from the item's getCroppedPath() value.
        // Unselected items get null, so a recycled slot drops the image it showed before.
        if (item.isSelected()){
            holder.thumbnail.setImageURI(Uri.parse(item.getCroppedPath()));
        }else {
            holder.thumbnail.setImageURI(null);
        }
        // String.valueOf turns the sort order into decimal text, so a number is never passed to
        // setText as a resource id.
        holder.indexText.setText(String.valueOf(item.getSortOrder()));

        // A new listener replaces the old one on each bind, so a recycled slot reports the
        // position and item it was last bound to.
        holder.pickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageSelectActivity) context).openGalleryForImage(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
