/*
 * Each start posts a foreground notification on API 26 and up, stores its start id, and speaks at
 * once if the engine is ready; otherwise onInit speaks when the engine succeeds. The start id
 * doubles as the utterance id and comes back to the progress listener, which hands it to stopSelf.
 */
package us.EltaRio.TalkingClock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the current time aloud on each start, 12-hour with AM/PM while "half" is set and 24-hour
 * otherwise, then stops itself.
 */
public class ClockService extends Service implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    /**
     * Set only by onInit on success; until then starts only record their id.
     */
    private boolean ready;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            // A service started by startForegroundService must call startForeground at once.
            NotificationChannel channel = new NotificationChannel("clock", "Talking clock", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, "clock")
                    .setSmallIcon(R.drawable.kgrgotpq)
                    .setContentTitle("Reading the time")
                    .build());
        }
        // Overwritten on each start, so several starts before onInit give one reading, under the
        // last id.
        lastStartId = startId;
        // Before the engine is ready, onInit speaks for this start.
        if (ready)
            speak();
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        // A failed engine stops the service whatever the start id, with nothing spoken.
        if (status != TextToSpeech.SUCCESS) {
            stopSelf();
            return;
        }
        ready = true;
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Stops only once the reading for the latest start is done.
                stopSelf(Integer.parseInt(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                stopSelf(Integer.parseInt(utteranceId));
            }
        });
        speak();
    }

    private void speak() {
        // Defaults to true, so the clock reads 12-hour until "half" is stored as false: at 14:05
        // it says "2:05 PM", otherwise "14:05".
        boolean half = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("half", true);
        String time = new SimpleDateFormat(half ? "h:mm a" : "H:mm", Locale.US).format(new Date());
        // QUEUE_ADD puts this reading behind any still being spoken instead of cutting it off.
        tts.speak(time, TextToSpeech.QUEUE_ADD, null, String.valueOf(lastStartId));
    }

    @Override
    public void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
