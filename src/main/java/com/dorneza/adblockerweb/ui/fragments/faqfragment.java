/*
 * Shows the FAQ as an expandable two-level list. onCreateView inflates the layout and builds the
 * entries with populateFaqData. It hands those entries, together with the MultiLevelRecyclerView
 * itself, to faqadapter. Only after the list is wired up does it set the title and tell
 * MainActivity to hide the floating button and show the banner. Each entry comes from
 * answer_question as a question item whose single child is the answer item.
 */
package com.dorneza.adblockerweb.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.faqitem;
import com.dorneza.adblockerweb.ui.adapter.faqadapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;

import java.util.ArrayList;
import java.util.List;

public class faqfragment extends Fragment {
/**
 * Assigned in onCreateView and passed to the adapter as well as being the view the adapter is
 * attached to.
 */
MultiLevelRecyclerView multiLevelRecyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_faqfragment, container, false);
         multiLevelRecyclerView =root.findViewById(R.id.rv_list);
        // A RecyclerView lays out nothing until it has a layout manager, so this vertical manager
        // is set before the adapter.
        multiLevelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<RecyclerViewItem> list = populateFaqData();
        // The adapter receives the recycler view along with the items, which ties this adapter
        // instance to this particular list.
        faqadapter multiLevelAdapter = new faqadapter(getContext(),list, multiLevelRecyclerView);
        multiLevelRecyclerView.setAdapter(multiLevelAdapter);

        // The cast calls that follow require the hosting activity to be a MainActivity; any other
        // host throws ClassCastException.
        getActivity().setTitle("FAQ");
        ((MainActivity)getActivity()).setfloatingbuttonvisibility(false);

        ((MainActivity)getActivity()).showingbanner(true);

        return root;

    }




    /**
     * Returns a fresh list on every call holding eleven question entries. The order of the add
     * calls is the order of the items handed to the adapter.
     */
    private List<RecyclerViewItem> populateFaqData() {
        List<RecyclerViewItem> list= new ArrayList<>();

        list.add(answer_question("What is ad blocker?","The software designed to prevent advertisements from appearing on a web page, as user can enjoy ad-free internet browsing."));


        list.add(answer_question("Still why I'm seeing ads after active the app?","The website may cache some ads, please wait a moment, or restart your browser and reactivate ad blocker."));

        list.add(answer_question("Why it can't block Facebook and Youtube ads?","The advertisements and web content of some websites(like Facebook, Youtube) are the same network api, so the part of the advertisement cannot be blocked."));


        list.add(answer_question("How ad blocker works?","Ad Blocker check browsers every HTTP (web page) request to the Host Management lists you're subscribed to and any custom filters you have added. If the URL (web address) of the request matches one of the filters in the lists, the request will be blocked."));
        list.add(answer_question("Is VPN mandatory for it?","Yes, we required the VPN connection to receive the HTTP (web page) requests."));

        list.add(answer_question("Does it one time payment for Premium Membership?","Yes, it's a one-time payment, you won't be charged further and you will subscribe as a premium member for lifetime."));

        list.add(answer_question("Is the app only block ads from Browsers?","Yes, the app is only blocking browsers ads. It is not blocking any apps ads."));
        list.add(answer_question("Which browser ads are blocking this app?","The app able to block all browser ads including Chrome, Opera, Firefox, UC, Yandex, Samsung, CM, Dolphin and all other browsers! however there has some app those aren't actually browser app but has inside browser functionality like Facebook, Skype. So if you open any webpage inside Facebook or Skype app then our app won't block those webpage ads."));
        list.add(answer_question("Is it possible to Unblock any Ad Server?","Yes, we have to feature to unblock any Ad Server that you prefer. However, it's an premium feature. If you are premium user, go to 'Host Management' page and Click on bottom-right + icon then put Ad server URL and don't forget to select 'Allow' below of Enter Host select field."));
        list.add(answer_question("Is it possible to Block any custom Ad Server?","Yes, we have to feature to block any custom ad Server. However, it's an premium feature. If you are premium user, go to 'Host Management' page and Click on bottom-right + icon and enter the Ad Server URL."));
        list.add(answer_question("Is there has any suggestion?","Yes, keep your data on while open the app because frequently the Host Management filters are updating so when you will open the app, it will download the filter list in background so it's required data connection."));
    return  list;
    }


    /**
     * Builds one entry. For example, answer_question("Q", "A") returns a faqitem(0) with text "Q"
     * whose children list holds exactly one faqitem(1) with text "A". Questions therefore always
     * carry 0 and answers 1.
     */
    faqitem answer_question(String question, String answer){
        faqitem  questionitem =new faqitem(0);
        questionitem.setText(question);

        // addChildren takes a list, so even the single answer is wrapped in a one-element list.
        List<RecyclerViewItem> childrenList = new ArrayList<>();
        faqitem  answeritem =new faqitem(1);
        answeritem.setText(answer);

        childrenList.add(answeritem);
        questionitem.addChildren(childrenList);
    return  questionitem;
    }
}
