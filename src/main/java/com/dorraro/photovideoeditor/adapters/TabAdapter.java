/*
 * Shows the category tabs, each with a name and a thumbnail that Glide loads from the Info item's
 * thumb path. Tapping a tab calls HomeActivity.openCategory with that tab's position. So the
 * context passed in must be a HomeActivity, or the click throws ClassCastException. The tabs list
 * is kept by reference and read on each bind.
 */
package com.dorraro.photovideoeditor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.models.Info;

import java.util.ArrayList;

public class TabAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Info> tabs;
    private int selectedPosition = -1;

    public TabAdapter(Context context, ArrayList<Info> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        TabViewHolder vh = (TabViewHolder) holder;
        bindTab(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView tabImage;
        TextView tabName;

        TabViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.llMain);
            tabImage = v.findViewById(R.id.tab_image);
            tabName = v.findViewById(R.id.tab_name);
        }
    }

    public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_tab, parent, false);
        return new TabViewHolder(v);
    }

    public void bindTab(TabViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Info tab = tabs.get(position);
        holder.tabName.setText(tab.getName());

        // DiskCacheStrategy.ALL keeps both the original and the resized image on disk, so a tab
        // scrolled back into view loads without fetching the source again. dontAnimate drops the
        // fade, so a recycled tab shows its new image at once.
        Glide.with(context).load(tab.getThumbPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(holder.tabImage);

        // The listener is set anew on every bind, replacing the one left from the row's previous
        // item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).openCategory(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

}
