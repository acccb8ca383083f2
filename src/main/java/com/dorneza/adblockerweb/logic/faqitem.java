/*
 * A FAQ row for the multilevel list; the level goes to the superclass, and the text stays null
 * until setText is called.
 */
package com.dorneza.adblockerweb.logic;

import com.multilevelview.models.RecyclerViewItem;

/**
 * A FAQ row: a question (level 0) or its answer (level 1).
 */
public class faqitem extends RecyclerViewItem {
    private String text;

    public faqitem(int level) {
        super(level);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
