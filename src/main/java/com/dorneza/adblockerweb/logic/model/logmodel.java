/*
 * Room entity for one blocked lookup. Room fills id on insert and builds rows through the
 * constructor, because host and time are final.
 */
package com.dorneza.adblockerweb.logic.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A host that the VPN blocked, and when (ms).
 */
@Entity
public class logmodel {
    @PrimaryKey(autoGenerate = true)
    public long id;
    private final String host;
    private final long time;

    public logmodel(String host, long time) {
        this.host = host;
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    public long getTime() {
        return time;
    }
}
