/*
 * Runs whenever the scheduled job fires. If the shared "running" flag is set, it starts
 * ClockService (as a foreground service on API 26 and later) and books the next one-shot job
 * through MainActivity.scheduleJob, so the jobs form a chain that lasts until the flag is cleared.
 */
package us.EltaRio.TalkingClock;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ClockJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("running", false)) {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, ClockService.class));
            } else {
                startService(new Intent(this, ClockService.class));
            }
            //next time
            MainActivity.scheduleJob(getApplicationContext());
        }
        // The work is done here or handed to ClockService, so the job ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }
}
