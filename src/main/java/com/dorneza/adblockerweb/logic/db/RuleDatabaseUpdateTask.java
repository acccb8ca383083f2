/*
 * Refreshes the downloadable host lists. execute starts a thread that downloads every list not set
 * to Ignore into a side file and renames it over the item's file. If at least one list changed, it
 * then rebuilds RuleDatabase from the same Configuration object. The item list is copied when the
 * loop starts.
 */
package com.dorneza.adblockerweb.logic.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads, in the background, the hosts file of every list in use, then rebuilds the block set.
 */
public class RuleDatabaseUpdateTask {
    private final Context context;
    private final Configuration configuration;
    private final boolean notifications;

    /**
     * @param notifications tells the user by a toast how many lists were updated
     */
    public RuleDatabaseUpdateTask(Context context, Configuration configuration, boolean notifications) {
        // Keeps the application context, so the running thread does not hold an activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.notifications = notifications;
    }

    public Thread execute() {
        Thread thread = new Thread(this::update, "RuleDatabaseUpdateTask");
        thread.start();
        // A new thread is started on each call and returned, so a caller can join it.
        return thread;
    }

    private void update() {
        int updated = 0;
        for (Configuration.Item item : new ArrayList<>(configuration.hosts.items)) {
            if (item.state != Configuration.Item.STATE_IGNORE && item.isDownloadable() && download(item))
                updated++;
        }
        // When no list was downloaded, the current block set stays as it is.
        if (updated > 0)
            RuleDatabase.getInstance().initialize(context, configuration);
        if (notifications) {
            String message = updated + " host lists updated";
            // A toast needs a looper thread, so it is posted to the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Replaces the item's file only when the whole download succeeds.
     */
    private boolean download(Configuration.Item item) {
        File file = FileHelper.getItemFile(context, item);
        // The side file sits next to the real one (name plus .part), so the rename stays within
        // one folder.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(item.location).openConnection();
            connection.setConnectTimeout(10000);
            // Allows up to 10 s to connect and 30 s of silence per read.
            connection.setReadTimeout(30000);
            // Any status but 200 counts as a failure and leaves the old file in place.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            return part.renameTo(file);
        } catch (IOException e) {
            // Removes a partial download; the old list file is untouched.
            part.delete();
            return false;
        }
    }
}
