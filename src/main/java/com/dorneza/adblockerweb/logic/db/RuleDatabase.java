/*
 * Holds, in one shared instance, the set of lowercase host names that DNS lookups are checked
 * against. initialize builds the set from the settings, out of single hosts and downloaded list
 * files, and subtracts allowed hosts from denied ones. isBlocked runs for each query on the VPN
 * thread, while initialize may run on another thread.
 */
package com.dorneza.adblockerweb.logic.db;

import android.content.Context;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The set of host names that the VPN blocks, built from the settings and the downloaded lists.
 */
public class RuleDatabase {
    private static final RuleDatabase instance = new RuleDatabase();
    /**
     * The set is replaced whole and never changed afterwards, so a reader sees either the old set
     * or the new one.
     */
    private volatile Set<String> blocked = Collections.emptySet();

    public static RuleDatabase getInstance() {
        return instance;
    }

    public boolean isBlocked(String host) {
        // Exact match only: blocking ads.x.com does not block a.ads.x.com.
        return blocked.contains(host.toLowerCase(Locale.ROOT));
    }

    public void initialize(Context context, Configuration config) {
        Set<String> denied = new HashSet<>();
        Set<String> allowed = new HashSet<>();
        if (config.hosts.enabled) {
            for (Configuration.Item item : config.hosts.items) {
                if (item.state == Configuration.Item.STATE_IGNORE)
                    continue;
                Set<String> target = item.state == Configuration.Item.STATE_ALLOW ? allowed : denied;
                if (!item.isDownloadable()) {
                    target.add(item.location.toLowerCase(Locale.ROOT));
                    continue;
                }
                // A list file that has not been downloaded yet throws FileNotFoundException, which
                // the catch below takes.
                try (BufferedReader reader = new BufferedReader(FileHelper.openItemFile(context, item))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String host = parseLine(line);
                        if (host != null)
                            target.add(host);
                    }
                } catch (IOException e) {
                    // A list that is not downloaded yet blocks nothing.
                }
            }
        }
        // Allow wins over deny whatever the item order: x.com in a deny list and also added as an
        // allowed host is not blocked.
        denied.removeAll(allowed);
        blocked = denied;
    }

    /**
     * The host of a hosts-file line: "0.0.0.0 name", "127.0.0.1 name" or a bare name; "#" starts
     * a comment.
     */
    static String parseLine(String line) {
        int comment = line.indexOf('#');
        String[] words = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
        if (words.length == 1 && !words[0].isEmpty())
            return words[0].toLowerCase(Locale.ROOT);
        if (words.length > 1 && (words[0].equals("0.0.0.0") || words[0].equals("127.0.0.1")))
            return words[1].toLowerCase(Locale.ROOT);
        return null;
    }
}
