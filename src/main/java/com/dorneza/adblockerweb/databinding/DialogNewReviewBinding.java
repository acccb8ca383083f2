/*
 * Gives typed access to the four views of the review dialog, each looked up once by id from the
 * root view.
 */
package com.dorneza.adblockerweb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dorneza.adblockerweb.R;

/**
 * What the data-binding build generates from layout dialog_new_review.
 */
public class DialogNewReviewBinding extends ViewDataBinding {
    public final TextView later;
    public final Button rateNow;
    public final RatingBar rating;
    public final ImageView icon;

    /**
     * A field is null when root holds no view with that id.
     */
    public DialogNewReviewBinding(View root) {
        super(root);
        later = root.findViewById(R.id.later);
        rateNow = root.findViewById(R.id.rateNow);
        rating = root.findViewById(R.id.rating);
        icon = root.findViewById(R.id.icon);
    }
}
