/*
 * Keeps two kinds of file in the app's private files folder: the settings JSON, read and written
 * whole through Gson, and one file per downloadable host list, named after its URL. The update
 * task writes list files under the name that getItemFile gives, and RuleDatabase reads them back
 * through openItemFile.
 */
package com.dorneza.adblockerweb.logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the settings file and the downloaded host lists in the app's files folder.
 */
public final class FileHelper {
    private static final String SETTINGS = "settings.json";

    /**
     * The saved settings, else the defaults that ship as an asset.
     */
    public static Configuration loadCurrentSettings(Context context) {
        File saved = new File(context.getFilesDir(), SETTINGS);
        // A saved file always wins; the bundled asset is read only until the first writeSettings.
        try (InputStream in = saved.exists() ? new FileInputStream(saved) : context.getAssets().open(SETTINGS);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Configuration.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the settings", e);
        }
    }

    /**
     * Overwrites the whole file; a failure is only logged, so callers do not learn of it.
     */
    public static void writeSettings(Context context, Configuration config) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), SETTINGS)), StandardCharsets.UTF_8)) {
            new Gson().toJson(config, writer);
        } catch (IOException e) {
            Log.e("FileHelper", "Cannot write the settings", e);
        }
    }

    public static File getItemFile(Context context, Configuration.Item item) {
        try {
            return new File(context.getFilesDir(), URLEncoder.encode(item.location, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null for an item that names one host and so has no file; throws FileNotFoundException when
     * the item's list has not been downloaded.
     */
    public static InputStreamReader openItemFile(Context context, Configuration.Item item) throws FileNotFoundException {
        if (!item.isDownloadable())
            return null;
        // The caller must close the returned reader.
        return new InputStreamReader(new FileInputStream(getItemFile(context, item)), StandardCharsets.UTF_8);
    }
}
