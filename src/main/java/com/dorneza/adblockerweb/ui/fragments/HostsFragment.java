/*
 * Lists the configured hosts sources in a RecyclerView and wires the activity's floating button to
 * add new ones. The adapter is bound directly to MainActivity.config.hosts.items, so additions go
 * into that shared list and are then saved to the settings file. Adding requires the stored
 * purchase flag; otherwise the button opens the purchase sheet.
 */
package com.dorneza.adblockerweb.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;
import com.dorneza.adblockerweb.logic.ItemChangedListener;
import com.dorneza.adblockerweb.ui.adapter.ItemRecyclerViewAdapter;

public class HostsFragment extends Fragment {

    /**
     * Static, so the add listener reaches the adapter of the most recently created view.
     */
    private static ItemRecyclerViewAdapter mAdapter;

    /**
     * Reads the same purchase flag as the home screen; it is false when never written.
     */
    public boolean isalreadypurchased() {
        SharedPreferences prefs=getContext().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        return prefs.getBoolean("purchased", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hosts, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.host_entries);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the live config list, not a copy, so changes to that list show up after
        // a notify call.
        mAdapter = new ItemRecyclerViewAdapter(getActivity(), MainActivity.config.hosts.items, 2);
        recyclerView.setAdapter(mAdapter);

        ((MainActivity) getActivity()).showingbanner(true);
        ((MainActivity) getActivity()).setfloatingbuttonvisibility(true);


        getActivity().setTitle("Host Management");
        View.OnClickListener add = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isalreadypurchased())
                    ((MainActivity) getActivity()).editItem(3, null, new ItemChangedListener() {
                        @Override
                        public void onItemChanged(Configuration.Item item) {
                            // The new item is appended, so the inserted position is the last
                            // index; the settings are saved right after.
                            MainActivity.config.hosts.items.add(item);
                            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                            FileHelper.writeSettings(getContext(), MainActivity.config);
                        }
                    });
                else
                {

                    ((MainActivity)getActivity()).showBottomSheetDialog(false);


                }
            }
        };

        ((MainActivity) getActivity()).setupfab(add);


        return view;
    }
}
