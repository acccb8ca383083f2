/*
 * Callback through which editItem hands back the created or edited host item.
 */
package com.dorneza.adblockerweb.logic;

public interface ItemChangedListener {
    void onItemChanged(Configuration.Item item);
}
