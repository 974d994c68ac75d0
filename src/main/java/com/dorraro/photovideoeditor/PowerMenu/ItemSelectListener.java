package com.dorraro.photovideoeditor.PowerMenu;

/**
 * Listener called when an item of the PowerMenu is selected.
 * @param <T> type of the menu item.
 */
public interface ItemSelectListener<T> {
    /**
     * Receives the clicked row's position and its item of type T.
     */
    void onItemSelected(final int position, final T itemTitle);
}
