/*
 * Tests MainActivity against JobScheduler and the package-named preferences file that ClockService
 * also reads: each test seeds or reads the "running", "time", "half" and "rated" keys, clicks
 * views or moves the seek bar, then checks stored values, job 0, toasts, dialogs and started
 * activities. The on/off image shows one drawable while running and another when stopped.
 */
package us.EltaRio.TalkingClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    /**
     * Reads back the resource id the image's drawable was made from, which tells the running and
     * stopped images apart.
     */
    private int shownImage(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.mfazgjkpioxl)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenRestoresSavedSettingsWithoutRescheduling() {
        prefs.edit().putBoolean("running", true).putInt("time", 15).putBoolean("half", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(R.drawable.kgrgotpq, shownImage(activity));
        assertEquals("15 minutes", ((TextView) activity.findViewById(R.id.ytrvfyvtuiuszhhtsd)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.roxukyayyhhytnjdjnso)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.qfgzzhsupjisbasxoyhl)).isChecked());
        // The seek bar runs one below the minutes: 15 minutes shows as progress 14.
        assertEquals(14, ((SeekBar) activity.findViewById(R.id.nkoeeaxrmsf)).getProgress());
        // Restoring the screen must not schedule, even though "running" is stored true.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void firstLaunchShowsAnAdAndLaterLaunchesAskForRatingUntilRated() {
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.setupActivity(MainActivity.class);
        // From the second launch on, a rating dialog appears that back cannot dismiss.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work the click posts to the main looper run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=us.EltaRio.TalkingClock", store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());
        assertTrue(prefs.getBoolean("rated", false));

        Robolectric.setupActivity(MainActivity.class);
        // Shown dialogs pile up within a test, so a count of one means the third launch, after
        // rating, added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void onOffButtonSchedulesAndCancelsTheReading() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.mfazgjkpioxl).performClick();

        JobInfo job = jobs.getPendingJob(0);
        // The default 60 minutes gives 60 × 60 × 1000 = 3 600 000 ms, used as both the minimum
        // latency and the deadline.
        assertEquals(3600000, job.getMinLatencyMillis());
        assertEquals(3600000, job.getMaxExecutionDelayMillis());
        assertEquals("Time will be read every 60 minute(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.kgrgotpq, shownImage(activity));

        activity.findViewById(R.id.mfazgjkpioxl).performClick();
        // The second click turns the clock off: flag cleared, job cancelled, off image shown.
        assertFalse(prefs.getBoolean("running", true));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertEquals(R.drawable.edqfyjxubueifgcqnyzvtjiciqp, shownImage(activity));
    }

    @Test
    public void radioButtonsStoreTheClockFormat() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.roxukyayyhhytnjdjnso).performClick();
        assertFalse(prefs.getBoolean("half", true));
        activity.findViewById(R.id.qfgzzhsupjisbasxoyhl).performClick();
        assertTrue(prefs.getBoolean("half", false));
    }

    @Test
    public void seekBarStoresTheIntervalAndReschedules() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((SeekBar) activity.findViewById(R.id.nkoeeaxrmsf)).setProgress(14);

        assertEquals(15, prefs.getInt("time", 60));
        assertEquals("15 minutes", ((TextView) activity.findViewById(R.id.ytrvfyvtuiuszhhtsd)).getText().toString());
        assertEquals(900000, jobs.getPendingJob(0).getMinLatencyMillis());
    }

    @Test
    public void settingsButtonOpensTextToSpeechSettingsOrFallsBackToTheAction() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With activity checks on, starting an intent that resolves to no activity throws
        // ActivityNotFoundException, so the fallback path can be reached.
        shadowOf(app).checkActivities(true);
        IntentFilter filter = new IntentFilter("com.android.settings.TTS_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Robolectric matches even the explicit intent's launcher category against the filters.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName action = new ComponentName("com.android.settings", "com.android.settings.TtsAction");
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");

        // Only the action's activity exists now, so the click must fall back to starting by
        // action.
        addActivity(action, filter);
        activity.findViewById(R.id.cznfsgvnguqbzjliekrxnxyooyl).performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // Once TextToSpeechSettings resolves too, the explicit component is started instead.
        addActivity(settings, filter);
        activity.findViewById(R.id.cznfsgvnguqbzjliekrxnxyooyl).performClick();
        assertEquals(settings, shadowOf(app).getNextStartedActivity().getComponent());
    }

    private void addActivity(ComponentName component, IntentFilter filter) {
        // The activity needs both registration and the filter for intent resolution to find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void backFinishesTheActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
