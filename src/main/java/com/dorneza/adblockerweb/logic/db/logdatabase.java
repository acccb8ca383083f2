/*
 * Room database with the single logmodel table at schema version 1; logmodels() gives the insert
 * DAO.
 */
package com.dorneza.adblockerweb.logic.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dorneza.adblockerweb.logic.model.logmodel;

@Database(entities = {logmodel.class}, version = 1, exportSchema = false)
public abstract class logdatabase extends RoomDatabase {
    public abstract logdao logmodels();
}
