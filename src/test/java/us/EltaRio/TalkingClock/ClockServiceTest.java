/*
 * Drives ClockService by building and starting it, hands the engine status to the init listener
 * kept by the shadow TextToSpeech, and drains the main looper before checking the last spoken text
 * and whether the service stopped itself. One test follows the whole chain from MainActivity's on
 * button through ClockJobService to the started service and the next job.
 */
package us.EltaRio.TalkingClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    /** Starts ClockService as the system does, lets the engine start with the given status and returns it. */
    private ClockService read(Intent intent, int engineStatus) {
        // startCommand(0, 1) gives start id 1, which becomes the utterance id the service later
        // passes to stopSelf.
        ClockService service = Robolectric.buildService(ClockService.class, intent).create().startCommand(0, 1).get();
        // The status is delivered by hand, so each test chooses SUCCESS or ERROR.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(engineStatus);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void onButtonStartsTicksThatReadTheTimeInTwelveHours() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.mfazgjkpioxl).performClick();
        ComponentName tick = jobs.getPendingJob(0).getService();
        assertEquals(ClockJobService.class.getName(), tick.getClassName());
        // Clearing the job from the click lets the later getPendingJob(0) prove that the tick
        // itself scheduled the next one.
        jobs.cancelAll();

        // False means the job's work is over; the tick must also have started ClockService and
        // queued job 0 again after 3 600 000 ms, that is 60 minutes.
        assertFalse(Robolectric.buildService(ClockJobService.class).create().get().onStartJob(null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClockService.class.getName(), started.getComponent().getClassName());
        assertEquals(3600000, jobs.getPendingJob(0).getMinLatencyMillis());

        ClockService service = read(started, TextToSpeech.SUCCESS);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Matches "9:05 AM" or "12:30 PM" but not "09:05 AM" or "13:05 PM".
        assertTrue(spoken(), spoken().matches("(1[0-2]|[1-9]):[0-5]\\d (AM|PM)"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tickWhileStoppedStartsAndSchedulesNothing() {
        // Fresh preferences leave the clock stopped, so the tick must start nothing and schedule
        // nothing.
        Robolectric.buildService(ClockJobService.class).create().get().onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void readsTwentyFourHoursWhenHalfIsOff() {
        prefs.edit().putBoolean("half", false).commit();
        read(new Intent(app, ClockService.class), TextToSpeech.SUCCESS);
        // Matches "0:07" or "23:59", with no AM or PM.
        assertTrue(spoken(), spoken().matches("(2[0-3]|1?\\d):[0-5]\\d"));
    }

    @Test
    public void stopsWhenTheEngineFails() {
        ClockService service = read(new Intent(app, ClockService.class), TextToSpeech.ERROR);
        assertNull(spoken());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
