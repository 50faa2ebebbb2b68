/*
 * Hosts the talking clock's settings screen and owns its scheduling. Settings live in the
 * package-named SharedPreferences: "running" toggles the clock, "time" holds the interval in
 * minutes (default 60), and "half" records which radio button is chosen. On API 23 and later,
 * scheduleJob books a one-shot JobScheduler job that ClockJobService re-arms each time it fires.
 * On older versions it sets a repeating AlarmManager alarm that starts ClockService directly, and
 * turnOff cancels whichever of the two was used. Most user actions also call ads(), and the first
 * launch, the rating prompt and the back button go through the same ad order.
 */
package us.EltaRio.TalkingClock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Calendar;

public class MainActivity extends Activity {

    /**
     * Lets anonymous listeners reach the Activity as a Context, and through activity as an
     * Activity, without qualifying this.
     */
    private Context context = this;
    private ImageView onOffButton;
    private TextView info;
    private RadioButton fullRadio;
    private RadioButton halfRadio;
    /**
     * Current interval in minutes, loaded from "time" in onCreate and updated by the seek bar.
     */
    private int minutes = 60;
    private SharedPreferences prefs;
    private SeekBar timing;
    /**
     * Three interstitial slots tried in order. In onCreate each gets a listener that requests a
     * fresh ad once the shown one is closed.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAd2;
    private InterstitialAd mInterstitialAd3;
    private ImageView settings;
    Activity activity = this;

    /**
     * Picks the on or off image from the stored "running" flag. It is called after each toggle and
     * in onResume so the button matches the saved state.
     */
    private void refreshInfoOnOff() {
        if (prefs.getBoolean("running", false))
            onOffButton.setImageResource(R.drawable.kgrgotpq);
        else
            onOffButton.setImageResource(R.drawable.edqfyjxubueifgcqnyzvtjiciqp);
    }

    /**
     * Shows at most one ad, taking the first ready source in a fixed order: interstitial one,
     * interstitial two, the "video" placement, then interstitial three. StartAppAd.showAd is the
     * fallback and has no readiness check.
     */
    private void ads() {
        // Ads are only shown after a fixed point in time
        if (System.currentTimeMillis() > 1610697600000L) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (mInterstitialAd2.isLoaded()) {
                mInterstitialAd2.show();
            } else if (UnityAds.isReady("video")) {
                UnityAds.show(activity, "video");
            } else if (mInterstitialAd3.isLoaded()) {
                mInterstitialAd3.show();
            } else {
                StartAppAd.showAd(activity);
            }
        }
    }

    /**
     * Uses the same order as ads(), but the chosen ad closes the Activity. Each interstitial gets
     * a listener that calls finish() on close, and this replaces the reload listener set in
     * onCreate. When no source is ready, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > 1610697600000L) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                mInterstitialAd.show();
            } else if (mInterstitialAd2.isLoaded()) {
                mInterstitialAd2.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                mInterstitialAd2.show();
            } else if (UnityAds.isReady("video")) {
                // Registered just before showing so the finish callback can close the Activity;
                // the listener removes itself at that point.
                UnityAds.addListener(new UnityAdsListener());
                UnityAds.show(activity, "video");
            } else if (mInterstitialAd3.isLoaded()) {
                mInterstitialAd3.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                mInterstitialAd3.show();
            } else {
                StartAppAd.onBackPressed(this);
                super.onBackPressed();
            }
        }
    }

    /**
     * Only the finish callback acts: whatever the finish state, it unregisters this listener and
     * calls finish(). Ready, start and error events are ignored.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            UnityAds.removeListener(this);
            finish();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.idxbqdpjgpim);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Each slot is created, sent its first request and given a reload-on-close listener, so it
        // can be ready again for a later ads() call.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd2.loadAd(adRequest);
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });

        mInterstitialAd3 = new InterstitialAd(this);
        mInterstitialAd3.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_3");
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd3.loadAd(adRequest);
        mInterstitialAd3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd3.loadAd(new AdRequest.Builder().build());
            }
        });

        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, "YOUR_FLURRY_API_KEY");

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // "first" defaults to true, so only the first launch shows an ad straight away. Later
        // launches show the rating prompt until the user taps yes once, and after that they just
        // call ads().
        boolean first = prefs.getBoolean("first", true);
        if (first) {
            ads();
        } else if (!prefs.getBoolean("rated", false)) {
            // The dialog cannot be cancelled, so the user must choose. "No" shows an ad and leaves
            // "rated" unset, so the prompt comes back on the next launch.
            new AlertDialog.Builder(context)
                    .setTitle("Can you help?")
                    .setCancelable(false)
                    .setMessage("Please rate this app if you like it")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ads();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page through a market: URI. If starting it throws,
                            // an ad is shown instead. "rated" is stored in both cases, so tapping
                            // yes ends the prompt for good.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ads();
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("rated", true);
                            editor.commit();
                        }
                    })
                    .show();
        } else {
            ads();
        }
        // Written after the branch above, so the decision still sees the first launch as first.
        // commit() writes synchronously.
        prefs.edit().putBoolean("first", false).commit();
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        onOffButton = findViewById(R.id.mfazgjkpioxl);
        onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag first, then reads it back to decide. Turning on books a
                // job with the saved interval, and turning off cancels all pending work.
                prefs.edit().putBoolean("running", !prefs.getBoolean("running", false)).commit();
                if (prefs.getBoolean("running", false)) {
                    scheduleJob(context);
                    Toast.makeText(context, "Time will be read every " + prefs.getInt("time", 60) + " minute(s)", Toast.LENGTH_LONG).show();
                } else
                    turnOff();
                refreshInfoOnOff();
                ads();
            }
        });
        minutes = prefs.getInt("time", 60);
        info = findViewById(R.id.ytrvfyvtuiuszhhtsd);
        info.setText(prefs.getInt("time", 60) + " minutes");
        fullRadio = findViewById(R.id.roxukyayyhhytnjdjnso);
        halfRadio = findViewById(R.id.qfgzzhsupjisbasxoyhl);
        // "half" defaults to true, so a fresh install starts with the half button checked. The
        // check is set before the listeners are attached, so setup neither writes prefs nor shows
        // an ad.
        if (prefs.getBoolean("half", true))
            halfRadio.setChecked(true);
        else
            fullRadio.setChecked(true);
        fullRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking one button unchecks the other, which also gets this callback with
                // isChecked false; only the newly checked button writes "half".
                if (isChecked) {
                    ads();
                    prefs.edit().putBoolean("half", false).commit();
                }
            }
        });
        halfRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ads();
                    prefs.edit().putBoolean("half", true).commit();
                }
            }
        });
        timing = findViewById(R.id.nkoeeaxrmsf);
        // The bar is zero-based but intervals start at one minute: a stored 60 becomes progress
        // 59, and onProgressChanged adds one back. This is also set before the listener is
        // attached.
        timing.setProgress(prefs.getInt("time", 60) - 1);
        timing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int newTime, boolean fromUser) {
                // Progress 0 becomes 1 minute and progress 29 becomes 30 minutes.
                newTime++;
                ads();
                minutes = newTime;
                prefs.edit().putInt("time", minutes).commit();
                // Cancels the pending job or alarm and then books a new one, so the new interval
                // applies now instead of after the old wait runs out.
                turnOff();
                scheduleJob(context);
                info.setText(minutes + " minutes");
            }
        });
        settings = findViewById(R.id.cznfsgvnguqbzjliekrxnxyooyl);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tries the text-to-speech settings screen by explicit component. If that
                // activity is not found, it falls back to the TTS_SETTINGS action, and if that
                // also fails it shows an ad instead.
                try {
                    ComponentName cn1 = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.TextToSpeechSettings");
                    Intent ttsIntent = new Intent();
                    ttsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ttsIntent.setComponent(cn1);
                    ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ttsIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.android.settings.TTS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e1) {
                        ads();
                    }
                }
            }
        });
    }

    private void turnOff() {
        // On API 23 and later, cancelAll removes every job this app has scheduled, not only the
        // clock job.
        if (Build.VERSION.SDK_INT >= 23) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
        } else {
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent clockService = new Intent(context, ClockService.class);
            // Built with the same service, request code 0 and flags 0 as in scheduleJob.
            // AlarmManager.cancel matches by PendingIntent equality, so any difference would leave
            // the alarm set.
            PendingIntent alarmIntent = PendingIntent.getService(context, 0, clockService, 0);
            alarm.cancel(alarmIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshInfoOnOff();
    }

    /**
     * Static so that ClockJobService can re-arm the chain without an Activity. It reads "time"
     * (default 60) on each call, so a new interval is used from the next booking on.
     */
    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            ComponentName serviceComponent = new ComponentName(context, ClockJobService.class);
            // The job id is fixed at 0, so scheduling again replaces a pending job with that id
            // instead of adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            // Latency and deadline are equal, so the job is due exactly "time" minutes from now;
            // for example, 60 gives 60 * 60 * 1000 = 3,600,000 ms. The product is int arithmetic
            // and overflows above 35,791 minutes.
            builder.setMinimumLatency(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("time", 60) * 60 * 1000);
            builder.setOverrideDeadline(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("time", 60) * 60 * 1000);
            // Because the deadline equals the latency, the job still runs at the deadline even if
            // no network is available.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresCharging(false);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            // Below API 23 the first trigger is the wall-clock time now plus "time" minutes; for
            // example, 60 adds 3,600 seconds.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("time", 60) * 60);
            Intent clockService = new Intent(context, ClockService.class);
            // Request code 0 and flags 0 must stay in step with turnOff. Setting an alarm again
            // with an equal PendingIntent replaces the earlier one instead of adding another.
            PendingIntent unitPeriodicUpdate =
                    PendingIntent.getService(context, 0, clockService, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm first fires "time" minutes from now and then repeats at the same interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("time", 60) * 60 * 1000, unitPeriodicUpdate);
        }
    }
}
