// Stand-in for the multi-level RecyclerView library, which no registry serves: a RecyclerView whose
// rows show or hide their children right below them.
package com.multilevelview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

public class MultiLevelRecyclerView extends RecyclerView {
    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleItemsGroup(int position) {
        MultiLevelAdapter adapter = (MultiLevelAdapter) getAdapter();
        List<RecyclerViewItem> items = adapter.getRecyclerViewItems();
        RecyclerViewItem item = items.get(position);
        int count = item.getChildren().size();
        if (item.isExpanded()) {
            items.subList(position + 1, position + 1 + count).clear();
            adapter.notifyItemRangeRemoved(position + 1, count);
        } else {
            items.addAll(position + 1, item.getChildren());
            adapter.notifyItemRangeInserted(position + 1, count);
        }
        item.setExpanded(!item.isExpanded());
    }
}
