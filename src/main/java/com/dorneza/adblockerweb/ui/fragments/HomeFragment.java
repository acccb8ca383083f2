/*
 * Runs the home screen of the ad-blocking VPN: a start/stop button, a live count of blocked ads
 * with an estimate of data saved, a first-run guided tour, ads and rating prompts. A tap either
 * sends STOP to AdVpnService after a short progress delay, or asks for VPN consent through
 * resultLauncher and then sends START from startVpnService. The view is never told of VPN changes;
 * runnable instead polls the static AdVpnService.vpnStatus and MainActivity.blockadscount every
 * 100 ms. MainActivity.config is shared state: its run count gates ads and review prompts and is
 * saved after every start.
 */
package com.dorneza.adblockerweb.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.databinding.DialogNewReviewBinding;
import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.FileHelper;
import com.dorneza.adblockerweb.logic.SharedPreference;
import com.dorneza.adblockerweb.logic.db.RuleDatabaseUpdateTask;
import com.dorneza.adblockerweb.logic.vpn.AdVpnService;
import com.dorneza.adblockerweb.logic.vpn.Command;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    /**
     * Milliseconds the progress ring spins before a stop or a start is carried out, so each toggle
     * takes at least 2.5 s.
     */
    private final long delayTime = 2500;
    /**
     * Holds the application context rather than the fragment's, so the toast and PendingIntent
     * calls that use it still work after the fragment detaches.
     */
    private static Context context;
    int peradkb = 47;
    /**
     * Blocks repeated taps while a start or stop is pending. It is only cleared after the action
     * finishes, the consent screen is cancelled or the no-internet dialog is closed.
     */
    private boolean is_button_free=true;
    public static final int REQUEST_START_VPN = 1;
    private boolean isPermissionGranted = false;
    private static final boolean isfirsttime = true;

    private CircleImageView mStartstop;
    private TextView mTextmsg1;
    private TextView mTextmsg2;
    private ConstraintLayout mFragmentbg;
    private TextView mBlockadscount;
    private TextView mDatasaved;
    private SharedPreference sp;


    Animation animation;
    GuideView.Builder firstshowcase;
    TemplateView template;
    CircularProgressBar circularProgressBar;
    ConstraintLayout premiumbanner;
    Handler handler;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; it receives the result of the system VPN consent screen
     * launched by startService.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A refused or dismissed consent screen unlocks the button so the user can try
                // again.
                if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    if (isAdded() && getContext() != null) {
                        isPermissionGranted = false;
                        is_button_free = true;
                        Toast.makeText(getContext(), "Permission deny! VPN permission is required for AdBlock.", Toast.LENGTH_LONG).show();

                    }
                }
                // Consent granted: the service start runs through the same delayed path as when no
                // consent was needed.
                if (result.getResultCode() == Activity.RESULT_OK) {

                        isPermissionGranted = true;
                        startVpnService();
                        Log.d(TAG, "Permission Result OK");
                        // GONE means onViewCreated chose not to show a native ad; a native ad is
                        // requested here only while shouldshownative() holds.
                        if (template.getVisibility() == View.GONE && shouldshownative()) {

                            MainActivity.adcontrollerinstance.shownative(template);

                        }

                }

            });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);


        //initizalizing all views/variables

        context= getContext().getApplicationContext();

        mStartstop = view.findViewById(R.id.startstop);

        mTextmsg1 = view.findViewById(R.id.textmsg1);
        mTextmsg2 = view.findViewById(R.id.textmsg2);

        mFragmentbg = view.findViewById(R.id.fragmentbg);
        mBlockadscount = view.findViewById(R.id.blockadscount);
        mDatasaved = view.findViewById(R.id.datasaved);

        // The ring stays hidden until a tap, when it covers the delayTime wait before a stop or
        // start.
        circularProgressBar = view.findViewById(R.id.circularProgressBar);
        circularProgressBar.setProgressBarColorStart(getContext().getResources().getColor(R.color.progressstart));
        circularProgressBar.setProgressBarColorEnd(getContext().getResources().getColor(R.color.progressend));
        circularProgressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.RIGHT_TO_LEFT);
        circularProgressBar.setProgressBarWidth(20f);
        circularProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
        circularProgressBar.setVisibility(View.GONE);

        template = view.findViewById(R.id.my_template);
        premiumbanner = view.findViewById(R.id.premiumbanner);

        //removing toolbar title of previous fragment
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.app_name));
        }

        // sp supplies the flags for the browser-cache notice and for review requests, which decide
        // the post-start dialogs.
        sp = SharedPreference.getInstance(getContext());
        is_button_free=true;

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null)
        {
            // Removing runnable ends the polling loop, since each run posts itself again.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tour runs only while the first-run flag is set; showcase3 clears it once the last
        // step is dismissed.
        if (MainActivity.config != null && MainActivity.config.isappfirstrun) {
            showcase1();
        }
        handleHandler();
    }

    /**
     * The handler is created lazily and reused, because the tap handler and startVpnService post
     * delayed work to it as well.
     */
    void handleHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Interstitials are preloaded here so one is ready to show after the next start or stop.
        if (shouldshowinstestial())
            MainActivity.adcontrollerinstance.load_intestial();
        // INVISIBLE keeps the ad's space while the native ad loads; on the very first run (run
        // count 0) or for buyers it becomes GONE instead.
        template.setVisibility(View.INVISIBLE);
        if (shouldshownative()&&MainActivity.config.appruncount>=1){

                MainActivity.adcontrollerinstance.shownative(template);
        }else {

            template.setVisibility(View.GONE);
        }



        // The upgrade banner is shown only when the stored purchase flag is false, and tapping it
        // opens the purchase sheet.
        if (isalreadypurchased())
            premiumbanner.setVisibility(View.GONE);
        else
            premiumbanner.setVisibility(View.VISIBLE);


        ((MainActivity) getActivity()).showingbanner(false);
        ((MainActivity) getActivity()).setfloatingbuttonvisibility(false);

        premiumbanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showBottomSheetDialog(false);
            }
        });

        // The lock is taken before any branch, and every branch that finishes, is cancelled or is
        // refused sets it back to true.
        mStartstop.setOnClickListener(view1 -> {

            if (!is_button_free)
             return;

            is_button_free=false;

            // Any status other than stopped is treated as on, so this branch stops the VPN.
            if (AdVpnService.vpnStatus != AdVpnService.VPN_STATUS_STOPPED) {


                circularProgressBar.animate();
                circularProgressBar.setVisibility(View.VISIBLE);
                // The stop waits delayTime with the ring visible, then startStopService sends
                // STOP, and an interstitial may follow 500 ms later.
                circularProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circularProgressBar.setVisibility(View.GONE);
                        startStopService();

                        if (shouldshowinstestial()) {
                            handler.postDelayed(() ->
                                            MainActivity.adcontrollerinstance.showintestialads()
                                    , 500);
                        }

                    }
                }, delayTime);

            }else if (internetIsConnected()) {
                 // Starting needs a connection; with none, the dialog below explains why, and
                 // either closing it or cancelling it unlocks the button.
                 startService();

            }
            else {
                new AlertDialog.Builder(getContext()).setTitle(R.string.internet_required).setMessage(R.string.enable_wifi_or_mobile_data).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        is_button_free=true;
                    }

                }).setOnCancelListener(dialog -> is_button_free=true).show();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    public boolean internetIsConnected() {

        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null)
            activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();

    }

    /**
     * Opens the store app through the market scheme and falls back to the web listing when no app
     * can handle that intent.
     */
    private void goPlayStore(Context mContext) {
        try {
            startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())
                    )
            );

        } catch (android.content.ActivityNotFoundException e) {
            startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())
                    )
            );
        }
    }

    /**
     * Reads the purchase flag from the private preferences file; the flag defaults to false when
     * it was never written.
     */
    public boolean isalreadypurchased() {
        SharedPreferences prefs = getContext().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean("purchased", false);
        }
        return false;
    }

    /**
     * Only calls startService; the hosts-file check happens later, in startVpnService, once
     * consent is settled.
     */
    private void checkHostsFilesAndStartService() {
            startService();
    }

    /**
     * Returns true when host sources are disabled. Ignored items and items that have no file (null
     * reader) are skipped. A list file that is not downloaded yet reports a missing file.
     */
    private boolean areHostsFilesExistant() {

        if (!MainActivity.config.hosts.enabled)
            return true;


        for (Configuration.Item item : MainActivity.config.hosts.items) {

            if (item.state == Configuration.Item.STATE_IGNORE)
                continue;

            // An IOException while opening or closing an item's file also ends the scan with
            // false.
            try {
                InputStreamReader inputStreamReader = FileHelper.openItemFile(getContext(), item);
                if (inputStreamReader == null)
                    continue;

                inputStreamReader.close();

            } catch (IOException e) {
                return false;
            }

        }

        return true;
    }

    /**
     * Builds the data-saved label from the blocked-ad count: peradkb times the count, divided by
     * 1024 gives MB.
     */
    String mbsaved() {

        String datasaved;

        float mb = peradkb * MainActivity.blockadscount / 1024f;
        // Below 1024 MB the label is in MB, otherwise in GB. For example, 100 ads gives 47 * 100 /
        // 1024 = 4.59 MB; 30000 ads gives 1376.95 MB, which is shown as "1.34 GB".
        if (mb < 1024) {
            datasaved = String.format("%.2f", mb);
            datasaved = datasaved + " MB";
        } else {
            datasaved = String.format("%.2f", mb / 1024f);
            datasaved = datasaved + " GB";

        }


        return datasaved;
    }

    /**
     * Same guard as showcase1, but it points at the start button and then continues with
     * showcase2.
     */
    void showcase() {
        if (firstshowcase == null) {
            firstshowcase = new GuideView.Builder(getContext())
                    .setTitle(getString(R.string.tap_to_start_adblocker))
                    .setTargetView(mStartstop)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            showcase2();
                        }
                    });
            firstshowcase.build().show();
        }
    }


    /**
     * firstshowcase is built only once per fragment instance, so repeated onResume calls do not
     * stack new tours; each dismissal then chains to the next step.
     */
    void showcase1() {
        if (firstshowcase == null) {
            firstshowcase = new GuideView.Builder(getContext())
                    .setTitle(getString(R.string.number_of_ads_blocked))
                    .setTargetView(mBlockadscount)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            showcase2();
                        }
                    });
            firstshowcase.build().show();
        }

    }

    /**
     * Step two highlights the data-saved label; its dismissal opens step three.
     */
    void showcase2() {
        new GuideView.Builder(getContext())
                .setTitle(getString(R.string.data_saved_by))
                .setTargetView(mDatasaved)
                .setDismissType(DismissType.anywhere)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showcase3();
                    }
                }).build().show();
    }


    /**
     * Last step: dismissing it clears and saves the first-run flag, then acts as a tap on the
     * start button, so the tour ends by starting the blocker.
     */
    void showcase3() {
        new GuideView.Builder(getContext())
                .setTitle(getString(R.string.tap_to_start_adblocker))
                .setTargetView(mStartstop)
                .setDismissType(DismissType.anywhere)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        MainActivity.config.isappfirstrun = false;
                        FileHelper.writeSettings(requireContext(), MainActivity.config);
                        // callOnClick runs the same listener as a real tap, including the internet
                        // check and the consent request.
                        mStartstop.callOnClick();
                    }
                }).build().show();
    }

   private boolean isShowReviewDialog() {
        if (MainActivity.config == null)
            return false;

       // The dialog is shown only on these exact run counts; for example, count 7 matches, while 8
       // does not.
       ArrayList<Integer> list = new ArrayList<>(Arrays.asList(2, 7, 15, 24, 35));

        return list.contains(MainActivity.config.appruncount);
    }

    void clearCache() {



       }

    /**
     * Sends STOP only while the activity is alive and the VPN is not stopped, then returns false;
     * otherwise it falls through to a start and returns true.
     */
    private boolean startStopService() {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && isAdded() && AdVpnService.vpnStatus != AdVpnService.VPN_STATUS_STOPPED) {
            Intent intent = new Intent(getActivity(), AdVpnService.class);
            intent.putExtra("COMMAND", Command.STOP.ordinal());
            if (getActivity() != null)
                getActivity().startService(intent);
            else if (context != null)
                context.startService(intent);
            // Persisting the service's log list when the VPN stops lets the stored history include
            // this session.
            savelogtodb();
            is_button_free=true;
            return false;
        }
        checkHostsFilesAndStartService();
        return true;
    }

    private void startService() {

        if (getContext() == null || !isAdded())
            return;

        // prepare returns an intent only when the user still has to grant VPN consent; null means
        // consent already exists and the service can start at once.
        Intent intent = VpnService.prepare(getContext());
        if (intent != null) {
            resultLauncher.launch(intent);

        } else {
            startVpnService();
        }

    }

    /**
     * Interstitials need an ad controller, no purchase, and at least one earlier start (run count
     * 1 or more).
     */
    private boolean shouldshowinstestial() {

        return MainActivity.adcontrollerinstance != null && !isalreadypurchased() && MainActivity.config.appruncount >= 1;
    }

    /**
     * Unlike interstitials, native ads do not depend on the run count.
     */
    private boolean shouldshownative() {

        return MainActivity.adcontrollerinstance != null && !isalreadypurchased();
    }

    /**
     * True only when the run count is exactly 4 or 9.
     */
    private boolean isShowInAppReview() {
        return MainActivity.config.appruncount == 4 || MainActivity.config.appruncount == 9;
    }

    /**
     * Asks Play for review info and launches the in-app review flow only if that request succeeds;
     * the result of the flow itself is ignored.
     */
    private void showInAppReview() {

        ReviewManager manager = ReviewManagerFactory.create(requireContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(requireActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished; no matter the result, we continue our app flow.
                });
            }
        });

    }

    /**
     * Polling loop: every 100 ms it posts a 10 ms UI update onto the counter view, then schedules
     * itself again on handler.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (mBlockadscount != null && !HomeFragment.this.requireActivity().isFinishing() && !HomeFragment.this.requireActivity().isDestroyed() && HomeFragment.this.isAdded()) {
                mBlockadscount.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlockadscount.setText(MainActivity.blockadscount + "");
                        mDatasaved.setText(mbsaved());
                        // Button and text follow the service status; a status that is neither
                        // stopped nor running leaves the last shown state in place.
                        if (AdVpnService.vpnStatus == AdVpnService.VPN_STATUS_STOPPED) {
                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && getContext() != null && isAdded()) {
                                mStartstop.setImageResource(R.drawable.btnstart);
                                mTextmsg1.setText(getString(R.string.ad_blocker_isn_t_running));
                                mTextmsg2.setText(getString(R.string.tap_to_connect));
                            }
                        } else if (AdVpnService.vpnStatus == AdVpnService.VPN_STATUS_RUNNING) {
                            mStartstop.setImageResource(R.drawable.btnstop);
                            mTextmsg1.setText(getString(R.string.ad_blocker_is_running_now));
                            mTextmsg2.setText(getString(R.string.tap_to_disconnect));

                        }

                    }
                }, 10);


            }
            handler.postDelayed(this, 100);
        }

    };



    /**
     * The reference to the service's log list is read on the calling thread, and the database
     * write runs on a new thread to keep it off the UI thread.
     */
    void savelogtodb() {

        List loglist = AdVpnService.loglist;
        new Thread(() -> {

            // When the database or its DAO is not available, the write is skipped.
            if(MainActivity.db==null || MainActivity.db.logmodels()==null)
                return;

            MainActivity.db.logmodels().addlog(loglist);
        }).start();


    }

    /**
     * Positive choice rates the app through MainActivity, or the store when detached, and ends
     * future review requests; the negative choice only closes the dialog, so requests continue.
     */
    private void showReviewDialog() {
        if (getContext() == null) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.review_dialog, null);
        alertDialogBuilder.setView(view);
        Button positive_review_button = view.findViewById(R.id.positive_review_button);
        TextView negative_review_button = view.findViewById(R.id.negative_review_button);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        positive_review_button.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).rateApp();
            } else
                goPlayStore(getContext());
            sp.endReviewRequest();
            dialog.cancel();
        });

        negative_review_button.setOnClickListener(v -> {
            dialog.cancel();
        });
    }

    /**
     * Shown once after a start; tapping OK marks the notice as done in sp so it is not shown
     * again.
     */
    private void showBrowserCacheDialog() {
        if (getContext() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.ic_info_24);
        builder.setTitle(R.string.notice_text);
        builder.setMessage(R.string.browser_cache_dialog_message);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            dialogInterface.cancel();
            sp.endCacheDialog();
        });
        builder.show();
    }

    /**
     * Star-rating dialog: "later" just closes it, and "rate now" acts according to the stars
     * chosen.
     */
    private void newReviewDialog() {

        if(getContext()==null)
            return;

        DialogNewReviewBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_new_review, null, false);
        Dialog dialog = new Dialog(getContext(),R.style.DialogTheme);
        dialog.setContentView(binding.getRoot());

        binding.later.setOnClickListener(view -> dialog.dismiss());

        binding.rateNow.setOnClickListener(view -> {
            // No stars (0) or 4–5 stars send the user to the store and end review requests; 1–3
            // stars only show a thank-you toast, leaving requests active.
            if ((binding.rating.getRating()==0 || binding.rating.getRating() > 3)) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).rateApp();
                } else
                    goPlayStore(getContext());
                sp.endReviewRequest();
            } else
                Toast.makeText(context, "Thank you for rate us", Toast.LENGTH_SHORT).show();

            dialog.dismiss();
        });

        binding.rating.setOnRatingBarChangeListener((simpleRatingBar, rating, fromUser) -> {
            // The icon is cleared first, so a value that is not a whole 1–5 rating leaves it
            // blank.
            binding.icon.setImageResource(R.color.white);

            if (rating == 1f) {
                binding.icon.setImageResource(R.drawable.angry);
            } else if (rating == 2f) {
                binding.icon.setImageResource(R.drawable.sad);

            } else if (rating == 3f) {
                binding.icon.setImageResource(R.drawable.confused);


            } else if (rating == 4f) {
                binding.icon.setImageResource(R.drawable.happy);

            } else if (rating == 5f) {
                binding.icon.setImageResource(R.drawable.love_eye_emoji);

            }

            showAnimation(binding.icon);
        });

        dialog.show();
    }

    private void showAnimation(ImageView mImageView) {
        // Scales the icon from 0 to full size around its center over 200 ms.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );

        mScaleAnimation.setDuration(200L);
        mImageView.setAnimation(mScaleAnimation);
        mImageView.animate().start();
    }

    /**
     * Starts a rule-database update without forcing it, then stamps and saves the update time in
     * the settings file.
     */
    private void refresh() {
        new RuleDatabaseUpdateTask(getContext(), MainActivity.config, false).execute();

        MainActivity.config.updatetime = System.currentTimeMillis();
        FileHelper.writeSettings(requireContext(), MainActivity.config);
    }

    /**
     * Runs after consent: it waits delayTime with the ring visible, refreshes host lists if any
     * are missing, sends START, then picks at most one follow-up prompt.
     */
    void startVpnService() {

        circularProgressBar.animate();
        circularProgressBar.setVisibility(View.VISIBLE);
        circularProgressBar.postDelayed(() -> {

            // A missing host-list file triggers a rule download before the service is started.
            if (!areHostsFilesExistant()) {
                refresh();
            }

            circularProgressBar.setVisibility(View.GONE);
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && (getContext() != null || !isAdded())) {
                Intent intent = new Intent(getContext(), AdVpnService.class);
                intent.putExtra("COMMAND", Command.START.ordinal());
                // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                // is used there; older versions update any existing intent instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    intent.putExtra("NOTIFICATION_INTENT", PendingIntent.getActivity(context, 0, new Intent(getContext(), MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
                } else {
                    intent.putExtra("NOTIFICATION_INTENT", PendingIntent.getActivity(context, 0, new Intent(getContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
                }

                // From Android O, an app in the background may not start a service with
                // startService, so a foreground start is requested instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    requireContext().startForegroundService(intent);
                } else {
                    requireContext().startService(intent);
                }

                // Priority order: cache notice first, then review dialog on matching run counts,
                // then an interstitial, so the user never gets two prompts after one start.
                if (sp.isShowCacheDialog()){
                    handler.postDelayed(this::showBrowserCacheDialog, 800);

                }else if (sp.showReviewRequest() && isShowReviewDialog()){
                    handler.postDelayed(this::newReviewDialog, 1000);

                }
                else if (shouldshowinstestial()) {
                    handler.postDelayed(() ->
                            MainActivity.adcontrollerinstance.showintestialads()
                            , 1000);
                }

                // Each successful start adds one to the run count and saves it; the count decides
                // ad eligibility and review timing on later starts.
                MainActivity.config.appruncount = MainActivity.config.appruncount + 1;
                FileHelper.writeSettings(requireContext(), MainActivity.config);
                is_button_free=true;
            }

        }, delayTime);

    }
}
