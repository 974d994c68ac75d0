/*
 * A drop-down popup menu assembled through a fluent Builder. The builder holds the context and the
 * adapter, and pushes each added item straight into that adapter; it also collects an optional
 * click listener, an animation, a corner radius and an elevation. build() passes the builder to
 * the private constructor. The constructor inflates the menu layout, styles its CardView, attaches
 * the adapter to the ListView and wraps the content in one focusable PopupWindow. showAsDropDown
 * and dismiss both act on that window.
 */
package com.dorraro.photovideoeditor.PowerMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.magicvideomaker.photovideoeditor.R;

/**
 * A drop-down popup menu whose rows come from a BaseListAdapter.
 * @param <T> type of the menu items.
 * @param <E> the adapter making the rows.
 */
public class CustomPowerMenu<T, E extends BaseListAdapter<T>> {
    /**
     * Menu width in dp, turned into pixels at construction: 180 dp on a screen of density 2.0
     * gives 360 px.
     */
    private static final int MENU_WIDTH_DP = 180;
    private final PopupWindow popupWindow;

    @SuppressWarnings("unchecked")
    private CustomPowerMenu(Builder<T, E> builder) {
        final E adapter = builder.adapter;
        final ItemSelectListener<T> listener = builder.listener;
        View content = LayoutInflater.from(builder.context).inflate(R.layout.layout_power_menu, null);
        CardView card = (CardView) content.findViewById(R.id.power_menu_card);
        card.setRadius(builder.radius);
        card.setCardElevation(builder.shadow);
        ListView listView = (ListView) content.findViewById(R.id.power_menu_list);
        listView.setAdapter(adapter);
        // The listener is read from the builder once, here, so a listener set on the builder after
        // build() never reaches this menu.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast is unchecked because BaseListAdapter.getItem returns Object; the items went
            // in as T through Builder.addItem.
            if (listener != null) listener.onItemSelected(position, (T) adapter.getItem(position));
        });
        int width = (int) (MENU_WIDTH_DP * builder.context.getResources().getDisplayMetrics().density);
        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background leaves only the CardView's rounded, elevated box visible around
        // the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // With no animation set, the window keeps the platform's default animation style.
        if (builder.animation != null) popupWindow.setAnimationStyle(builder.animation.getStyle());
    }

    /** Shows the menu below the anchor, right edges aligned. */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void dismiss() {
        // Guarded by isShowing, so dismissing twice, or before the menu was ever shown, does
        // nothing.
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }

    /**
     * Radius and shadow stay 0 unless set, which gives square corners and no elevation.
     */
    public static class Builder<T, E extends BaseListAdapter<T>> {
        private final Context context;
        private final E adapter;
        private ItemSelectListener<T> listener;
        private MenuAnimation animation;
        private float radius;
        private float shadow;

        public Builder(Context context, E adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public Builder<T, E> addItem(T item) {
            // Adds to the adapter given to the constructor, which calls notifyDataSetChanged on
            // each item.
            adapter.addItem(item);
            return this;
        }

        public Builder<T, E> setOnMenuItemClickListener(ItemSelectListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T, E> setAnimation(MenuAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder<T, E> setMenuRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder<T, E> setMenuShadow(float shadow) {
            this.shadow = shadow;
            return this;
        }

        public CustomPowerMenu<T, E> build() {
            return new CustomPowerMenu<>(this);
        }
    }
}
