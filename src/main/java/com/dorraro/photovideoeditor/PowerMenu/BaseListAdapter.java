package com.dorraro.photovideoeditor.PowerMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the menu list adapters: keeps the items and the selected position; subclasses bind
 * the rows and return super.getView(...) last.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final List<T> itemList = new ArrayList<>();
    private ListView listView;
    private int selectedPosition = -1;

    public BaseListAdapter() {
    }

    public BaseListAdapter(ListView listView) {
        this.listView = listView;
    }

    public void addItem(T item) {
        itemList.add(item);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Remembers the selected position. */
    public void selectItem(int position) {
        selectedPosition = position;
    }

    /** Returns the row view the subclass has bound. */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return view;
    }
}
