/*
 * Robolectric tests of the host list screen and of FileHelper.openItemFile. The first test opens
 * the screen through the menu and checks each of the four default rows against fixed titles and
 * icons and against MainActivity.config. It then taps the first row and reads the settings back
 * from storage, so the change must be saved and not only held in memory. The second test checks
 * how openItemFile treats a bare host compared with a URL.
 */
package com.dorneza.adblockerweb;

import static com.dorneza.adblockerweb.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    @Test
    public void listsTheDefaultListsAndKeepsATappedChoice() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Menu item 1 is the host screen; idling the main looper 100 ms runs the posted screen
        // change and layout before any rows are read.
        shadowOf(activity).clickMenuItem(1);
        idle(100);
        RecyclerView list = activity.findViewById(R.id.host_entries);
        String[] titles = {"Adblocker official host", "Malware", "Adaway host", "Privacy"};
        int[] icons = {R.drawable.logo, R.drawable.ic_malware, R.drawable.adaway, R.drawable.privacy};
        // getChildCount counts only laid-out rows, so all four defaults must fit on screen for
        // this to hold.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.item_enabled)).getDrawable()).getCreatedFromResId());
            // The subtitle is visible exactly when the matching config item is marked free, which
            // also requires the row order to match the order of config.hosts.items.
            assertEquals(MainActivity.config.hosts.items.get(i).isfree, row.findViewById(R.id.item_subtitle).getVisibility() == View.VISIBLE);
            assertTrue(((RatingBar) row.findViewById(R.id.ratingBar)).getRating() > 0);
        }
        CheckBox official = list.getChildAt(0).findViewById(R.id.checkBox);
        assertTrue(official.isChecked());
        // The tap goes to the row, not the checkbox, yet must untick it. The result is read
        // through loadCurrentSettings rather than MainActivity.config, so the new state has to be
        // stored.
        list.getChildAt(0).performClick();
        assertFalse(official.isChecked());
        assertEquals(Configuration.Item.STATE_IGNORE, FileHelper.loadCurrentSettings(activity).hosts.items.get(0).state);
    }

    @Test
    public void openItemFileHasNoFileForAHostAndFailsForAListNotDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Configuration.Item item = new Configuration.Item();
        item.location = "ads.example.com";
        // A location without a scheme counts as a single host, not a list with a file, so null is
        // expected.
        assertNull(FileHelper.openItemFile(context, item));
        item.location = "https://lists.example.com/hosts";
        // A URL whose list was never downloaded has no local copy, so opening it throws
        // FileNotFoundException rather than returning null.
        assertThrows(FileNotFoundException.class, () -> FileHelper.openItemFile(context, item));
    }
}
