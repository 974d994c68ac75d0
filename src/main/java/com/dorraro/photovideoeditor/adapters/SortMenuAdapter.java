/*
 * Builds each sort-menu row from a DrawableItem, putting its icon drawable and its label into a
 * recycled or newly inflated view. After binding, it passes the row to BaseListAdapter.getView and
 * returns whatever that gives back.
 */
package com.dorraro.photovideoeditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.PowerMenu.BaseListAdapter;
import com.dorraro.photovideoeditor.models.DrawableItem;

/**
 * Adapter for sort menu items, each with an icon and a title.
 */
public class SortMenuAdapter extends BaseListAdapter<DrawableItem> {

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final Context context = parent.getContext();

        // A null view means no recycled row is available. A new one is inflated without attaching
        // it to the parent, because the list attaches rows itself.
        if (null == view) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_sort_menu, parent, false);
        }

        final DrawableItem sortItem = (DrawableItem) getItem(position);

        final ImageView iconImageView = (ImageView) view.findViewById(R.id.item_icon);

        iconImageView.setImageDrawable(sortItem.getIcon());

        final TextView titleTextView = (TextView) view.findViewById(R.id.item_title);
        titleTextView.setText(sortItem.getLabel());

        return super.getView(position, view, parent);
    }
}
