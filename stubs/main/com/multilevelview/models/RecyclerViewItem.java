// Stand-in for the multi-level RecyclerView library, which no registry serves: a row with a level
// and the children it shows below itself when expanded.
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewItem {
    private final int level;
    private final List<RecyclerViewItem> children = new ArrayList<>();
    private boolean expanded;

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void addChildren(List<RecyclerViewItem> children) {
        this.children.addAll(children);
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
