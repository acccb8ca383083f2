/*
 * Displays the VPN service's filter log in a vertical RecyclerView through filterlogadapter. The
 * log comes from the static AdVpnService.loglist. It then sets the title and tells MainActivity to
 * hide both the banner and the floating button.
 */
package com.dorneza.adblockerweb.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.vpn.AdVpnService;
import com.dorneza.adblockerweb.ui.adapter.filterlogadapter;

public class filterlogfragment extends Fragment {

private RecyclerView            mFilterrc;
private filterlogadapter        logadapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


       View rootview= inflater.inflate(R.layout.fragment_logfilter,container,false);

        mFilterrc = rootview.findViewById(R.id.filterrc);
        // The adapter receives the static AdVpnService.loglist as it stands when the view is
        // created. The list belongs to the VPN service rather than to this fragment.
        logadapter = new filterlogadapter(AdVpnService.loglist,getContext());
        mFilterrc.setLayoutManager(new LinearLayoutManager(getContext()));
        mFilterrc.setAdapter(logadapter);

        getActivity().setTitle("Log Filter");
        ((MainActivity)getActivity()).showingbanner(false);
        ((MainActivity)getActivity()).setfloatingbuttonvisibility(false);



        return rootview;}

        /**
         * Adds nothing beyond the superclass call.
         */
        @Override
        public void onResume() {
            super.onResume();


        }
}
