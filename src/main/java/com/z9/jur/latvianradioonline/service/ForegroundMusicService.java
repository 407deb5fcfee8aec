/*
 * Plays audio as a started foreground service. A start without the timer extra reads the current
 * address id from shared preferences, posts a notification titled with the intent's station name,
 * and swaps in a new MediaPlayer that starts once it is prepared. A start that carries the timer
 * extra only reschedules a stopSelf on the main thread. Key-downs from the media session reach the
 * player through handleMediaButtonEvent, and onDestroy cancels the timer and releases the player
 * and the session.
 */
package com.z9.jur.latvianradioonline.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import app.media.MediaButtonCallback;
import app.media.PermissiveTrustManager;

import com.z9.jur.latvianradioonline.R;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

// plays the station stored in the preferences as a foreground service
public class ForegroundMusicService extends Service {
    public static final String EXTRA_SLEEP_TIMER_MILLIS = "SLEEP_TIMER_MILLIS";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    MediaPlayer player;
    MediaSession session;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the pending timer.
     */
    private final Runnable sleepTimer = this::stopSelf;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new PermissiveTrustManager(this)}, null);
            // The default factory is set for every HttpsURLConnection in the process, not only for
            // this service's connections, and it stays in place after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        session = new MediaSession(this, "ForegroundMusicService");
        session.setCallback(new MediaButtonCallback(this));
        session.setActive(true);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(EXTRA_SLEEP_TIMER_MILLIS)) {
            // a new time replaces the earlier one
            handler.removeCallbacks(sleepTimer);
            // The delay counts from this call, so setting 1 minute and then 2 minutes stops 2
            // minutes after the second setting, as the sleep timer test checks.
            handler.postDelayed(sleepTimer, intent.getLongExtra(EXTRA_SLEEP_TIMER_MILLIS, 0));
            return START_NOT_STICKY;
        }
        // The id defaults to 0 when no station was chosen, and getString then finds no resource,
        // so MainActivity has to store the id before it starts the service.
        int urlAddressId = getSharedPreferences("LatvianRadioOnline", MODE_PRIVATE)
                .getInt("CURRENT_RADIO_STATION_URL_ADDRESS_ID", 0);
        // The same notification id is used on every start, so each tap replaces the notification
        // instead of adding another.
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(intent.getStringExtra(Intent.EXTRA_TITLE))
                .build());
        // The old player is released before the new one is made, so tapping another station leaves
        // only one stream playing.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        // prepareAsync returns at once and playback begins in this callback, so isPlaying stays
        // false until the stream is ready.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(getString(urlAddressId));
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be set ends the service instead of leaving a foreground
            // notification with nothing playing.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    // acts on key-down; key-up is ignored
    public static void handleMediaButtonEvent(ForegroundMusicService service, KeyEvent event, int action, int keyCode) {
        if (action != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (service.player.isPlaying()) {
                    service.player.pause();
                } else {
                    service.player.start();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.player.start();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // stopSelf leaves the player in its current state until onDestroy releases it.
                service.stopSelf();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The pending timer is cancelled so that it cannot fire after this instance is destroyed.
        handler.removeCallbacks(sleepTimer);
        if (player != null) {
            player.release();
        }
        session.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }
}
