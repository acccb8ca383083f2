/*
 * Robolectric tests that drive MainActivity through a RoboMenu filled by onCreateOptionsMenu. They
 * check the screen titles, the purchase gate on adding a host, the premium sheet, the dialogs that
 * follow a start at different run counts, the first-run guide and the FAQ's expand toggle. The
 * purchase flag lives in the MY_PREFS_NAME shared preferences and the host items in
 * MainActivity.config, and assertions read both back. Ui.idle advances the main looper so posted
 * work and delays run before each check.
 */
package com.dorneza.adblockerweb;

import static com.dorneza.adblockerweb.Ui.find;
import static com.dorneza.adblockerweb.Ui.idle;
import static com.dorneza.adblockerweb.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity activity;
    private final RoboMenu menu = new RoboMenu();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // A RoboMenu stands in for the action bar menu, so items can be picked by index.
        activity.onCreateOptionsMenu(menu);
    }

    private View open(int screen) {
        // Indexes follow menu order: 0 home, 1 hosts, 2 log, 3 FAQ and 4 about, as the title test
        // expects.
        activity.onOptionsItemSelected(menu.getItem(screen));
        idle(100);
        return activity.findViewById(R.id.container);
    }

    private Dialog dialog() {
        // This is the latest dialog shown anywhere, so each check must come right after the action
        // that opens its dialog.
        return ShadowDialog.getLatestDialog();
    }

    private boolean purchased() {
        return activity.getSharedPreferences("MY_PREFS_NAME", 0).getBoolean("purchased", false);
    }

    @Test
    public void menuOpensEachScreenWithItsTitle() {
        String[] titles = {"Ad Blocker", "Host Management", "Log Filter", "FAQ", "About Us"};
        // Walking backwards makes every step a switch away from a non-home screen, ending back on
        // home at index 0.
        for (int i = titles.length - 1; i >= 0; i--) {
            View screen = open(i);
            assertEquals(titles[i], activity.getTitle().toString());
            if (i == 4) {
                assertTrue(shows(screen, "blocks ads and trackers in every browser"));
                assertTrue(shows(screen, "Connect with Brightleaf Apps"));
            }
        }
    }

    @Test
    public void onlyAPurchaserAddsAHost() {
        open(1);
        View add = activity.findViewById(R.id.fab);
        // Without the purchased flag, the add button opens the premium bottom sheet instead of the
        // host editor.
        add.performClick();
        assertTrue(dialog() instanceof BottomSheetDialog);

        // commit writes synchronously, so the next click already sees the flag.
        activity.getSharedPreferences("MY_PREFS_NAME", 0).edit().putBoolean("purchased", true).commit();
        add.performClick();
        AlertDialog edit = (AlertDialog) dialog();
        ((EditText) edit.findViewById(android.R.id.edit)).setText("ads.example.com");
        // Clicking the dialog's view with id 3 before confirming is what makes the new item an
        // allow rule, as asserted below.
        edit.findViewById(3).performClick();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.host_entries);
        // The four defaults plus the new host make 5, and the new host is saved at index 4.
        assertEquals(5, list.getAdapter().getItemCount());
        Configuration.Item added = FileHelper.loadCurrentSettings(activity).hosts.items.get(4);
        assertEquals("ads.example.com", added.location);
        assertEquals(Configuration.Item.STATE_ALLOW, added.state);

        // Confirming with the field left empty shows a toast and adds nothing, so the count stays
        // at 5.
        add.performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Enter a host", ShadowToast.getTextOfLatestToast());
        assertEquals(5, MainActivity.config.hosts.items.size());
    }

    @Test
    public void premiumOffersLeaveTheAppUnpaidWithoutTheStore() {
        RecyclerView list = open(1).findViewById(R.id.host_entries);
        // Row 1 is the second default list; tapping it without a purchase opens the premium sheet.
        list.getChildAt(1).performClick();
        assertTrue(dialog() instanceof BottomSheetDialog);
        // No store is reachable in the test, so buying fails with a toast, the flag stays false
        // and the tapped list stays at STATE_IGNORE.
        find(dialog().getWindow().getDecorView(), "Buy premium").performClick();
        idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Premium was not purchased"));
        assertFalse(purchased());
        assertEquals(Configuration.Item.STATE_IGNORE, MainActivity.config.hosts.items.get(1).state);

        // The home banner opens the same premium sheet.
        open(0).findViewById(R.id.premiumbanner).performClick();
        assertTrue(dialog() instanceof BottomSheetDialog);
    }

    /**
     * Sets the run count directly and then taps start; 3600 ms of looper time lets the delayed
     * dialogs appear before the checks.
     */
    private void startAt(int runCount) {
        MainActivity.config.appruncount = runCount;
        activity.findViewById(R.id.startstop).performClick();
        idle(3600);
    }

    private void rate(float stars) {
        Dialog review = dialog();
        ((RatingBar) review.findViewById(R.id.rating)).setRating(stars);
        // Sets the stars on the review dialog's RatingBar, then submits with rateNow.
        review.findViewById(R.id.rateNow).performClick();
    }

    @Test
    public void aStartIsFollowedByTheNoticeThenTheRatingThenAnAd() {
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen interrupts the start.
        ShadowVpnService.setPrepareResult(null);
        // Run count 0 brings the notice that ads may still be shown, which is dismissed before the
        // next start.
        startAt(0);
        assertTrue(shows(dialog().getWindow().getDecorView(), "may still show ads"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // At run count 2 the review dialog appears; 2 stars only thank the user and open no
        // activity.
        startAt(2);
        rate(2);
        assertEquals("Thank you for rate us", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At run count 7, 5 stars open the store page for this package.
        startAt(7);
        rate(5);
        assertEquals("market://details?id=com.dorneza.adblockerweb", shadowOf(activity).getNextStartedActivity().getDataString());

        // At run count 15 the interstitial stub's "Ad" dialog appears instead, and it has no
        // rating view.
        startAt(15);
        assertTrue(shows(dialog().getWindow().getDecorView(), "Ad"));
        assertNull(dialog().findViewById(R.id.rating));
    }

    @Test
    public void firstRunGuideEndsByTappingStart() {
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        // Each guide step is added as the decor view's last child, and clicking it must replace it
        // with the next step.
        for (String title : new String[]{"Number of ads blocked", "Data saved by blocking ads", "Tap here to start"}) {
            View guide = screen.getChildAt(screen.getChildCount() - 1);
            assertTrue(guide instanceof GuideView);
            assertTrue(shows(guide, title));
            guide.performClick();
        }
        assertFalse(screen.getChildAt(screen.getChildCount() - 1) instanceof GuideView);
        // After the last step, the first-run flag is stored as false and an activity is started
        // for a result.
        assertFalse(FileHelper.loadCurrentSettings(activity).isappfirstrun);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void faqShowsElevenQuestionsAndTogglesAnAnswer() {
        RecyclerView faq = open(3).findViewById(R.id.rv_list);
        // Eleven questions start collapsed. Opening the first inserts its answer at position 1,
        // making 12, and a second tap removes it again.
        assertEquals(11, faq.getAdapter().getItemCount());
        faq.getChildAt(0).performClick();
        idle(100);
        assertEquals(12, faq.getAdapter().getItemCount());
        assertTrue(shows(faq.findViewHolderForAdapterPosition(1).itemView, "The software designed to prevent"));
        faq.getChildAt(0).performClick();
        idle(100);
        assertEquals(11, faq.getAdapter().getItemCount());
        // With the answer removed, position 1 holds the second question again.
        assertTrue(shows(faq.findViewHolderForAdapterPosition(1).itemView, "Still why"));
    }
}
