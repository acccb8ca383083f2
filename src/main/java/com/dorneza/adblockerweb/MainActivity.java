/*
 * Hosts the app's single screen and the state the rest of the app reads through static fields.
 * onCreate loads the settings and builds the log database and the ad controller; on a fresh start
 * it also refreshes the host lists in the background and shows the home screen. The options menu
 * swaps fragments in the container by index. Fragments call back here to drive the floating
 * button, the banner, the premium sheet and the host editor. A premium purchase sets a stored flag
 * that hides the banner from then on.
 */
package com.dorneza.adblockerweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;
import com.dorneza.adblockerweb.logic.ItemChangedListener;
import com.dorneza.adblockerweb.logic.adcontroller;
import com.dorneza.adblockerweb.logic.db.RuleDatabaseUpdateTask;
import com.dorneza.adblockerweb.logic.db.logdatabase;
import com.dorneza.adblockerweb.ui.fragments.HomeFragment;
import com.dorneza.adblockerweb.ui.fragments.HostsFragment;
import com.dorneza.adblockerweb.ui.fragments.aboutfragment;
import com.dorneza.adblockerweb.ui.fragments.faqfragment;
import com.dorneza.adblockerweb.ui.fragments.filterlogfragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced on every onCreate, rotations included. AdVpnService reads it when it starts, so the
     * activity must have been created first.
     */
    public static Configuration config;
    /** Ads blocked, counted by the VPN service. */
    public static int blockadscount;
    public static logdatabase db;
    /**
     * Bound to this activity instance and replaced when the activity is re-created.
     */
    public static adcontroller adcontrollerinstance;

    private static final String PREMIUM = "premium";
    /**
     * Parallel to FRAGMENTS: a menu item's id is its index here, and onOptionsItemSelected uses
     * that id to pick the fragment, so both lists must keep the same order and length.
     */
    private static final String[] SCREENS = {"Home", "Host Management", "Log Filter", "FAQ", "About"};
    private static final List<Class<? extends Fragment>> FRAGMENTS = Arrays.asList(HomeFragment.class,
            HostsFragment.class, filterlogfragment.class, faqfragment.class, aboutfragment.class);
    /**
     * Index i is the Configuration.Item state of the same name (0 Block, 1 Ignore, 2 Allow);
     * editItem offers the first stateChoices of them.
     */
    private static final String[] STATES = {"Block", "Ignore", "Allow"};

    private FloatingActionButton fab;
    private AdView banner;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fab = findViewById(R.id.fab);
        banner = findViewById(R.id.banner);
        // Throws IllegalStateException if neither the saved file nor the bundled default can be
        // read.
        config = FileHelper.loadCurrentSettings(this);
        db = Room.databaseBuilder(getApplicationContext(), logdatabase.class, "logs").build();
        adcontrollerinstance = new adcontroller(this);
        // Only when the app is opened, not when the activity is re-created (e.g. on rotation).
        if (savedInstanceState == null) {
            // Downloads on its own thread; false means no toast when it ends.
            new RuleDatabaseUpdateTask(this, config, false).execute();
            show(HomeFragment.class);
        }
    }

    private void show(Class<? extends Fragment> screen) {
        // replace removes whatever fragment is in the container; passing the class lets the
        // fragment manager create the instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen, null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SCREENS.length; i++)
            menu.add(Menu.NONE, i, i, SCREENS[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Works only for the ids 0 to 4 added in onCreateOptionsMenu; any other id throws
        // IndexOutOfBoundsException.
        show(FRAGMENTS.get(item.getItemId()));
        return true;
    }

    public void setupfab(View.OnClickListener listener) {
        fab.setOnClickListener(listener);
    }

    public void setfloatingbuttonvisibility(boolean visible) {
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isalreadypurchased() {
        return getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).getBoolean("purchased", false);
    }

    public void showingbanner(boolean show) {
        // A purchase overrides show: with show true and the flag set, the banner is hidden and no
        // ad is requested. Each visible call requests a new ad.
        boolean visible = show && !isalreadypurchased();
        if (visible)
            banner.loadAd(new AdRequest.Builder().build());
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers premium; its buy button starts the purchase.
     *
     * @param expanded opens the sheet at its full height
     */
    public void showBottomSheetDialog(boolean expanded) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView offer = new TextView(this);
        offer.setText(R.string.premium_offer);
        layout.addView(offer);
        Button buy = new Button(this);
        buy.setText("Buy premium");
        // Closes the sheet before the billing flow opens over the activity.
        buy.setOnClickListener(v -> {
            sheet.dismiss();
            purchase();
        });
        layout.addView(buy);
        sheet.setContentView(layout);
        // Otherwise the behavior's default state decides how much of the sheet shows.
        if (expanded)
            sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

    private void purchase() {
        // Builds a new client on each call; this listener gets the outcome of the billing flow
        // launched below. purchases can be null, for example when the user cancels, so it is read
        // as empty. Only a PURCHASED purchase holding the premium product sets the flag; a pending
        // one does not, so it ends in the not-purchased toast.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((result, purchases) -> {
            boolean bought = false;
            for (Purchase purchase : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(PREMIUM)) {
                    getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit().putBoolean("purchased", true).apply();
                    bought = true;
                    // Acknowledges each new purchase once; the result of the acknowledgement is
                    // not checked.
                    if (!purchase.isAcknowledged())
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
                }
            }
            if (!bought)
                notPurchased(result);
        }).build();
        // Connecting, looking up the product and launching the flow run as a chain of callbacks,
        // and each failing step ends in notPurchased.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notPurchased(result);
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(PREMIUM))
                        .setType(BillingClient.SkuType.INAPP).build();
                // A product that is not found, seen as a null or empty list, ends in a toast
                // instead of a flow.
                billingClient.querySkuDetailsAsync(params, (detailsResult, details) -> {
                    if (details == null || details.isEmpty())
                        notPurchased(detailsResult);
                    else
                        billingClient.launchBillingFlow(MainActivity.this,
                                BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                });
            }

            // No reconnect here; the next purchase() call builds and connects a fresh client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void notPurchased(BillingResult result) {
        // Shows the numeric billing response code; posted to the UI thread so it may be called
        // from any thread.
        String message = "Premium was not purchased (Google Play billing answered " + result.getResponseCode() + ")";
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    /**
     * A dialog for a host and one of the first stateChoices states; OK with a host builds the item,
     * or updates the given one, and hands it to the listener.
     */
    public void editItem(int stateChoices, Configuration.Item item, ItemChangedListener listener) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText host = new EditText(this);
        host.setId(android.R.id.edit);
        host.setHint("Enter Host");
        layout.addView(host);
        RadioGroup states = new RadioGroup(this);
        // One button per offered state, e.g. stateChoices 2 gives Block and Ignore; a value above
        // 3 would overrun STATES. Button ids are state + 1, so Allow (2) gets id 3, and the OK
        // handler subtracts the 1 again.
        for (int i = 0; i < stateChoices; i++) {
            RadioButton state = new RadioButton(this);
            state.setId(i + 1);
            state.setText(STATES[i]);
            states.addView(state);
        }
        // A new item starts on Block (id 1); an existing one preselects its own state and shows
        // its location.
        states.check(item == null ? 1 : item.state + 1);
        if (item != null)
            host.setText(item.location);
        layout.addView(states);
        new AlertDialog.Builder(this).setTitle("Enter Host").setView(layout).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = host.getText().toString().trim();
                    // A blank or all-space host only shows a toast; the listener is not called.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "Enter a host", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An existing item is changed in place, so the listener receives the same
                    // object the caller passed in.
                    Configuration.Item changed = item == null ? new Configuration.Item() : item;
                    changed.title = name;
                    // Title and location both become the typed text, so a typed http or https
                    // address turns into a downloadable list.
                    changed.location = name;
                    changed.state = states.getCheckedRadioButtonId() - 1;
                    listener.onItemChanged(changed);
                }).show();
    }

    public void rateApp() {
        // Tries the Play Store app's market scheme first; when no app handles it, opens the same
        // page in a browser.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
