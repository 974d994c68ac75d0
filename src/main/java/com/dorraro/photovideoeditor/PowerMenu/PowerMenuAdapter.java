package com.dorraro.photovideoeditor.PowerMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.magicvideomaker.photovideoeditor.R;

/**
 * List adapter for PowerMenuItem rows; the styling fields below apply to every row alike.
 */
public class PowerMenuAdapter extends BaseListAdapter<PowerMenuItem> {

    // -2 means "not set": the color resources are used instead.
    private int unselectedTextColor = -2;
    private int unselectedBackgroundColor = -2;
    private int selectedTextColor = -2;
    private int selectedBackgroundColor = -2;
    private int textSize = 12;
    private int gravity = Gravity.START;
    private Typeface typeface = null;
    private boolean selectable = true;

    /**
     * adapter component for preparing the menu item (Textview and Icon)
     * @param menuListView object of ListView for menu items.
     */

    public PowerMenuAdapter(final ListView menuListView) {
        super(menuListView);
    }

    /**
     * Binds a menu item's title, icon and colors to its row view.
     * @param position position of item in ListView.
     * @param view a recycled row view, or null to inflate a new one.
     * @param parent the parent view group.
     * @return the bound row view.
     */

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final Context context = parent.getContext();

        // Only a null view is inflated; a recycled row is reused, and every field of it is rebound
        // below.
        if (null == view) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_power_menu, parent, false);
        }

        final PowerMenuItem powerMenuItem = (PowerMenuItem) getItem(position);

        final View itemView = view.findViewById(R.id.item_power_menu_layout);

        final TextView titleTextView = (TextView) view.findViewById(R.id.item_power_menu_title);
        final ImageView iconImageView = (ImageView) view.findViewById(R.id.item_power_menu_icon);

        titleTextView.setText(powerMenuItem.title);
        // setTextSize reads the value as sp, so the default 12 gives 12sp text.
        titleTextView.setTextSize(this.textSize);
        titleTextView.setGravity(this.gravity);
        if(this.typeface != null) titleTextView.setTypeface(this.typeface);

        // An icon value of 0 means no icon; GONE removes the image from layout so the title gets
        // its space.
        if(powerMenuItem.icon != 0) {
            iconImageView.setImageResource(powerMenuItem.icon);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        // Both branches set the background and the text color, so a recycled row never keeps the
        // colors of the item it showed before.
        if(powerMenuItem.selected) {
            // Only records the selected position: selectItem would rebind every row, and so this
            // one again, without end.
            super.selectItem(position);
            if(this.selectedBackgroundColor == -2) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.menu_background));
            } else {
                itemView.setBackgroundColor(this.selectedBackgroundColor);
            }

            if(this.selectedTextColor == -2) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.menu_text_selected));
            } else {
                titleTextView.setTextColor(this.selectedTextColor);
            }
        } else {
            if(this.unselectedBackgroundColor == -2) {
                // An unset unselected background falls back to plain white, not to a color
                // resource.
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                itemView.setBackgroundColor(this.unselectedBackgroundColor);
            }

            if(this.unselectedTextColor == -2) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.menu_text_no_selected));
            } else {
                titleTextView.setTextColor(this.unselectedTextColor);
            }
        }

        return super.getView(position, view, parent);
    }

    /**
     * Marks the item at the given position as the only selected one.
     * @param position position of item in ListView.
     */

    @Override
    public void selectItem(int position) {
        // At most one item stays selected: every flag is cleared, then only the item at position
        // is set. A position outside the list leaves none selected.
        super.selectItem(position);
        // When not selectable, the item flags are left as they are and no refresh is requested.
        if (selectable) {
            for (int i = 0; i < getItems().size(); i++) {
                final PowerMenuItem powerMenuItem = (PowerMenuItem) getItem(i);
                powerMenuItem.setSelected(false);
                if (i == position) powerMenuItem.setSelected(true);
            }
            // Rebinds all rows so both the old and the new selection repaint.
            notifyDataSetChanged();
        }
    }
}
