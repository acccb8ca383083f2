/*
 * Room DAO with one batch insert of blocked-host log rows.
 */
package com.dorneza.adblockerweb.logic.db;

import androidx.room.Dao;
import androidx.room.Insert;

import com.dorneza.adblockerweb.logic.model.logmodel;

import java.util.List;

@Dao
public interface logdao {
    @Insert
    void addlog(List<logmodel> logs);
}
