/*
 * Builds the about screen with the AboutPage library rather than inflating a layout. It sets the
 * activity title and hides MainActivity's floating button, then returns a page showing the
 * launcher icon, a description parsed from an HTML string resource, and a contact group with email
 * and Facebook entries, all drawn over a shaped background drawable.
 */
package com.dorneza.adblockerweb.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;

import mehdi.sakout.aboutpage.AboutPage;

public class aboutfragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity()!=null){
            getActivity().setTitle("About Us");
        }

        ((MainActivity)getActivity()).setfloatingbuttonvisibility(false);

        // The builder chain yields the finished view only at create(); isRTL(false) fixes a
        // left-to-right layout.
        View aboutPage  = new AboutPage(getContext())
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .setDescription(Html.fromHtml(getString(R.string.discription)))
                .addGroup("Connect with Brightleaf Apps")
                .addEmail("contact@brightleaf.example")
                .addFacebook("YOUR_FACEBOOK_PAGE_ID")
                .create();
        // The background is applied to the view returned by create().
        aboutPage.setBackground(getResources().getDrawable(R.drawable.bgshapeconnected));
        return aboutPage;
    }
}
