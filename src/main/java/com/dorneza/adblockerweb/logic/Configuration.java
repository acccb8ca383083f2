/*
 * Plain data object that Gson fills from the settings JSON and writes back to it. Field names are
 * the JSON keys, and the initial values stay for keys the file lacks.
 */
package com.dorneza.adblockerweb.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept as one JSON file by FileHelper.
 */
public class Configuration {
    public Hosts hosts = new Hosts();
    public boolean isappfirstrun = true;
    public int appruncount;
    public long updatetime;

    public static class Hosts {
        public boolean enabled = true;
        public List<Item> items = new ArrayList<>();
    }

    /**
     * A hosts-file URL, or one host name that the user added.
     */
    public static class Item {
        /** The row is checked and its hosts are blocked. */
        public static final int STATE_DENY = 0;
        /** The row is unchecked and the item is not used. */
        public static final int STATE_IGNORE = 1;
        /** Its hosts are never blocked. */
        public static final int STATE_ALLOW = 2;

        public String title;
        public String location;
        /**
         * Holds one of the STATE_ constants below; RuleDatabase and the update task both branch on
         * it.
         */
        public int state;
        public float rating;
        public boolean isfree;

        public String getTitle() {
            return title;
        }

        public boolean isDownloadable() {
            return location.startsWith("http://") || location.startsWith("https://");
        }
    }
}
