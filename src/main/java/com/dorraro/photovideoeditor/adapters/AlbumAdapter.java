/*
 * Shows a list of albums, each row holding a title and a cover image. Binding puts the title at a
 * position into the text view and has Glide load the path at the same position, as a local file,
 * into the image. The two lists are read by matching index, but the count comes from titles alone.
 * So paths needs at least as many entries as titles.
 */
package com.dorraro.photovideoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.magicvideomaker.photovideoeditor.R;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter{

    private List<String> titles;
    private List<String> paths;
    private Context context;

    public AlbumAdapter(List<String> titles, List<String> paths, Context context) {
        this.titles = titles;
        this.paths = paths;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AlbumViewHolder instances.
        AlbumViewHolder vh = (AlbumViewHolder) holder;
        bindAlbum(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        public AlbumViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(v);
    }

    public void bindAlbum(AlbumViewHolder holder, int position) {
        holder.title.setText(titles.get(position));

        Glide.with(context).load("file://"+(paths.get(position))).apply(new RequestOptions().override(300,300).centerCrop()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

}
