// Stand-in for the multi-level RecyclerView library, which no registry serves: the adapter base,
// over the list of rows now shown.
package com.multilevelview;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerViewItem> items;

    public MultiLevelAdapter(List<RecyclerViewItem> items) {
        this.items = items;
    }

    public List<RecyclerViewItem> getRecyclerViewItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
