/*
 * Binds a list of Configuration.Item objects to rows that show a title, a rating, an optional
 * "Free" label, an icon picked by title and a checkbox. A click on the row or its checkbox goes to
 * the holder's onClick. For an item that is not free, when no purchase is recorded, it unchecks
 * the box and opens MainActivity's bottom sheet. Otherwise it flips the item's state in place and
 * writes MainActivity.config to settings. The purchase check reads a shared-preferences flag
 * through the context captured when row views are created.
 */
package com.dorneza.adblockerweb.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;

import java.util.List;

/**
 * Rows show items in STATE_DENY as checked; clicking stores only STATE_DENY or STATE_IGNORE, so
 * an item in STATE_ALLOW becomes STATE_DENY on its first click.
 */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The rows edit these items directly on click, so the caller's list objects carry the new
     * states.
     */
    public final List<Configuration.Item> items;
    private final int stateChoices;
    private Context context;
    /**
     * Must be a MainActivity, because onClick casts it to open the bottom sheet.
     */
    Activity activity;

    public ItemRecyclerViewAdapter(Activity act, List<Configuration.Item> items, int stateChoices) {
        this.items = items;
        this.stateChoices = stateChoices;
        activity=act;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matches the title exactly and case-sensitively; any other title, such as "malware" in lower
     * case, falls to the custom-list icon.
     */
    int geticon(String title) {
        int icon;
        switch (title) {
            case "Adblocker official host":
                icon = R.drawable.logo;
                break;
            case "Malware":
                icon = R.drawable.ic_malware;
                break;
            case "Adaway host":
                icon = R.drawable.adaway;
                break;
            case "Privacy":
                icon = R.drawable.privacy;
                break;
            default:
                icon = R.drawable.customlist;
                break;
        }
        return icon;
    }

    /**
     * Reads "purchased" from the "MY_PREFS_NAME" preferences and gives false when the key is
     * absent. It relies on context, which is set only in onCreateViewHolder, so it works only
     * after a row view exists.
     */
    public boolean isalreadypurchased() {
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        boolean restoredText = prefs.getBoolean("purchased", false);
        if (restoredText) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.item = items.get(position);
        holder.titleView.setText(items.get(position).getTitle());
        holder.rating.setRating(holder.item.rating);
        // Both branches set visibility because recycled holders keep the last row's state; without
        // the GONE branch, a paid item could show "Free".
        if(holder.item.isfree){
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("Free");
        }
        else{
            holder.subtitleView.setVisibility(View.GONE);
        }
        // The checkbox is set in both branches for the same recycling reason.
        if (holder.item.state==Configuration.Item.STATE_DENY) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A switch on a null String throws NullPointerException, so geticon is called only with a
        // title. A holder whose item has no title keeps its previous icon.
        if ( holder.item.title!=null) {
            holder.iconView.setImageResource(geticon(holder.item.getTitle()));
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captures the context that isalreadypurchased later needs.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item, parent, false);
        return new ViewHolder(view);
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View view;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView iconView;
        CheckBox checkBox;
        RatingBar rating;
        public Configuration.Item item;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.titleView = view.findViewById(R.id.item_title);
            this.subtitleView = view.findViewById(R.id.item_subtitle);
            this.iconView = view.findViewById(R.id.item_enabled);
            this.checkBox = view.findViewById(R.id.checkBox);
            this.rating = view.findViewById(R.id.ratingBar);

            // Both the checkbox and the whole row share one handler, so either tap runs the same
            // state change.
            checkBox.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Paid and not purchased: the checkbox has already toggled itself on the tap, so it is
            // forced back to unchecked.
            if(!item.isfree && !isalreadypurchased()){
                checkBox.setChecked(false);
                ((MainActivity)activity).showBottomSheetDialog(false);
            }
            else {
                if (item.state == Configuration.Item.STATE_IGNORE || item.state == Configuration.Item.STATE_ALLOW) {
                    item.state = Configuration.Item.STATE_DENY;
                    checkBox.setChecked(true);
                } else {
                    item.state = Configuration.Item.STATE_IGNORE;
                    checkBox.setChecked(false);
                }
                // Saves after every toggle, so the stored settings match what the rows show.
                FileHelper.writeSettings(itemView.getContext(), MainActivity.config);
            }
        }
    }

}
