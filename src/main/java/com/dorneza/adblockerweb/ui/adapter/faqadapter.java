/*
 * Adapts a flat list of multilevel items, each a faqitem, into single TextView rows inflated from
 * faq_row. Each holder gets one click listener that asks the owning MultiLevelRecyclerView to
 * toggle the group at the row's current position. onBindViewHolder then sets the row's text and
 * weight from the item at that position. The adapter keeps no state of its own beyond the context
 * used to inflate rows and the recycler view that does the toggling.
 */
package com.dorneza.adblockerweb.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.faqitem;
import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;

import java.util.List;

/**
 * Questions (level 0) in bold; tapping one shows or hides its answer (level 1) below it.
 */
public class faqadapter extends MultiLevelAdapter {
    private final Context context;
    private final MultiLevelRecyclerView recyclerView;

    public faqadapter(Context context, List<RecyclerViewItem> items, MultiLevelRecyclerView recyclerView) {
        super(items);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must itself be a TextView, because onBindViewHolder casts itemView
        // directly; any other root makes that cast throw ClassCastException.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.faq_row, parent, false)) {
            {
                // The listener is set once per holder in the instance initializer and reads
                // getAdapterPosition only at click time, so a recycled holder toggles the row it
                // shows now, not the one it was created for.
                itemView.setOnClickListener(v -> recyclerView.toggleItemsGroup(getAdapterPosition()));
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item in the base adapter's list must be a faqitem, or this cast throws.
        faqitem item = (faqitem) getRecyclerViewItems().get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(item.getText());
        // The typeface is set on every bind, not only for level 0, so a recycled view that last
        // showed a question does not stay bold when it now shows an answer.
        text.setTypeface(null, item.getLevel() == 0 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
