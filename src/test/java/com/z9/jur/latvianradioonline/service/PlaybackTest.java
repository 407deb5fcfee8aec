/*
 * Exercises playback end to end under Robolectric against a local radio server process that is
 * started once for the whole class. Taps start ForegroundMusicService through the intent they
 * record, media keys go through the session's dispatch entry, HTTPS runs through the default
 * socket factory the service installs, metadata polling drives the main screen's artist and title,
 * and the sleep timer runs on the idled main looper. One service controller is reused for every
 * tap within a test, just as repeated startService calls reach the same running instance.
 */
package com.z9.jur.latvianradioonline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.media.MetadataFetchTask;
import app.media.StreamMetadataReader;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.z9.jur.latvianradioonline.R;
import com.z9.jur.latvianradioonline.Start;
import com.z9.jur.latvianradioonline.activity.MainActivity;
import com.z9.jur.latvianradioonline.activity.SleepTimerActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Not an ICY stream: the tests expect StreamMetadataReader to refuse it and the fetch to send
     * empty names.
     */
    private static final String NOW_PLAYING = "http://localhost:8000/api/channel/now_playing?stream_id=1&count=1";
    private static Process radioServer;
    private MainActivity activity;
    private ServiceController<ForegroundMusicService> service;

    @BeforeClass
    public static void startRadioServer() throws IOException {
        // Reading the first byte of the server's output blocks until the server has written
        // something, which is taken as the sign that it accepts connections.
        radioServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RadioServer.java", "8000",
                "1=Artist One - Song One", "/latvijas_radio_1=Artist Two - Song Two", "/plain=Only a title").start();
        radioServer.getInputStream().read();
        // the EHR addresses reach the stand-in through the proxy settings
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8000");
    }

    @AfterClass
    public static void stopRadioServer() {
        // Only the host is cleared, because without a host the port setting has no effect.
        System.clearProperty("http.proxyHost");
        radioServer.destroy();
    }

    @Before
    public void startApp() {
        // This is set before the activity is built, so every test's player finds its source ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ForegroundMusicService tap(int position) {
        ((ListView) activity.findViewById(R.id.station_list)).performItemClick(null, position, 0);
        Intent started = shadowOf(activity).getNextStartedService();
        // The first tap creates the service; later taps deliver their intent to the same instance.
        service = service == null ? Robolectric.buildService(ForegroundMusicService.class, started).create()
                : service.withIntent(started);
        service.startCommand(0, position);
        // Idling runs the prepared listener, so the player is already STARTED when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    @Test
    public void tappedStationPlaysInTheForegroundUntilStopped() {
        // Tapping twice checks that the second start replaces both the first player and its
        // notification.
        tap(0);
        ForegroundMusicService playing = tap(1);
        assertEquals(DataSource.toDataSource(activity.getString(R.string.lv_ehr_superhits_url)),
                shadowOf(playing.player).getDataSource());
        assertEquals(State.STARTED, shadowOf(playing.player).getState());
        assertEquals("EHR Superhits",
                shadowOf(playing).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // The click only records a stop request; destroy then runs onDestroy, which moves the
        // player to END.
        activity.findViewById(R.id.stop_button).performClick();
        assertEquals(new ComponentName(activity, ForegroundMusicService.class),
                shadowOf(activity).getNextStoppedService().getComponent());
        service.destroy();
        assertEquals(State.END, shadowOf(playing.player).getState());
    }

    // delivers the key to the session as the platform's media session service does
    private void press(ForegroundMusicService playing, KeyEvent key, State expected) {
        // Without the extra the intent carries no key event, and the player's state must stay as
        // it is.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        if (key != null) {
            intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
        }
        // The method is not public API, so reflection reaches it; the caller info names the system
        // package.
        ReflectionHelpers.callInstanceMethod(playing.session, "dispatchMediaButton",
                ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("android", 0, 0)),
                ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, shadowOf(playing.player).getState());
    }

    @Test
    public void mediaKeyDownsControlPlaybackWhileTheServiceRuns() {
        ForegroundMusicService playing = tap(0);
        KeyEvent playPause = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // ActivityManager does not list the service yet, so the key-down has no effect and the
        // player stays STARTED.
        press(playing, playPause, State.STARTED);

        // From here on the service is listed and the task list is empty, and the keys act.
        Start.reportRunning(activity, false);
        press(playing, null, State.STARTED);
        press(playing, playPause, State.PAUSED);
        // A key-up is ignored, so the player stays PAUSED.
        press(playing, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), State.PAUSED);
        press(playing, playPause, State.STARTED);
        press(playing, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE), State.PAUSED);
        press(playing, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY), State.STARTED);
        assertFalse(shadowOf(playing).isStoppedBySelf());
        // Stop ends the service through stopSelf, and the player stays STARTED until onDestroy
        // runs.
        press(playing, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP), State.STARTED);
        assertTrue(shadowOf(playing).isStoppedBySelf());
    }

    @Test
    public void httpsRefusesAChainThePlatformRejects() throws Exception {
        // The tap runs the service's onCreate, which installs its default HTTPS socket factory
        // before the connection below is made.
        tap(0);
        File keyFile = new File("target/self-signed.p12");
        keyFile.delete();
        // keytool writes a fresh self-signed RSA key for localhost, and exit code 0 means the file
        // exists.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keyFile.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost").start().waitFor());
        KeyStore keys = KeyStore.getInstance(keyFile, "secret".toCharArray());
        // The file is deleted before and after loading, so each run uses a new key and leaves no
        // file behind.
        keyFile.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back when the address is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.start();
        try {
            Throwable refused = assertThrows(IOException.class, () -> new URL(
                    "https://localhost:" + server.getAddress().getPort() + "/").openStream());
            // The refusal is expected to wrap an IllegalArgumentException whose direct cause is a
            // CertificateException, so the cause chain is walked down to it.
            while (!(refused instanceof IllegalArgumentException)) {
                refused = refused.getCause();
            }
            assertTrue(refused.getCause() instanceof CertificateException);
        } finally {
            server.stop(0);
        }
    }

    private void awaitShown(String nowPlaying) throws InterruptedException {
        TextView artist = activity.findViewById(R.id.song_artist);
        TextView title = activity.findViewById(R.id.song_title);
        // Up to 150 waits of 100 ms, about 15 seconds, comparing "artist/title"; empty names read
        // as "/".
        for (int i = 0; i < 150 && !nowPlaying.equals(artist.getText() + "/" + title.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(nowPlaying, artist.getText() + "/" + title.getText());
    }

    @Test
    public void mainScreenShowsWhatThePlayingStationPlays() throws Exception {
        // Names appear only while the service is listed; the handle is kept so the service can be
        // delisted at the end.
        ShadowActivityManager activityManager = Start.reportRunning(activity, true);
        tap(0);
        awaitShown("Artist One/Song One");
        // polling outlasts an unreadable stream
        radioServer.destroy();
        radioServer.waitFor();
        // With the server gone, the newly tapped station's metadata cannot be read, and the screen
        // clears to empty names.
        tap(10);
        awaitShown("/");
        // Once the server is back, the same polling picks up the second station's names without
        // another tap.
        startRadioServer();
        awaitShown("Artist Two/Song Two");
        // When ActivityManager no longer lists the service, the names clear again.
        activityManager.setServices(List.of());
        awaitShown("/");
    }

    @Test
    public void nowPlayingWithoutTitleShowsNothingAndStreamsNeedIcyMetadata() throws IOException {
        // Called directly instead of through execute, so its broadcast is already recorded by the
        // next line.
        new MetadataFetchTask(activity).fetchMetadata(NOW_PLAYING, "song_artist", "song_title");
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("", sent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME"));
        assertEquals("", sent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME"));

        // This path serves a title with no separator, so the artist stays empty.
        StreamMetadataReader.Metadata metadata = new StreamMetadataReader().read(new URL("http://localhost:8000/plain"));
        assertEquals("/Only a title", metadata.artist + "/" + metadata.title);
        // read refuses a response that is not an ICY stream.
        assertThrows(IOException.class, () -> new StreamMetadataReader().read(new URL(NOW_PLAYING)));
    }

    private void setSleepTimer(int minutes) {
        activity.findViewById(R.id.sleep_timer_button).performClick();
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        NumberPicker hourPicker = timer.findViewById(R.id.hour_picker);
        NumberPicker minutePicker = timer.findViewById(R.id.minute_picker);
        // Setting 5 first checks that the formatters pad single digits: 0 hours shows "00" and 5
        // minutes shows "05".
        minutePicker.setValue(5);
        // the picker's only child is the text it shows
        assertEquals("00", ((EditText) hourPicker.getChildAt(0)).getText().toString());
        assertEquals("05", ((EditText) minutePicker.getChildAt(0)).getText().toString());
        minutePicker.setValue(minutes);
        timer.findViewById(R.id.set_timer_button).performClick();
        assertTrue(timer.isFinishing());
        // The timer intent goes to the service that already exists, whose onStartCommand only
        // reschedules the stop.
        service.withIntent(shadowOf(timer).getNextStartedService()).startCommand(0, minutes);
    }

    @Test
    public void sleepTimerStopsPlaybackWhenTheLastTimeSetHasPassed() {
        ForegroundMusicService playing = tap(0);
        setSleepTimer(1);
        // 59 seconds of a 1-minute timer is not enough; resetting to 2 minutes restarts the count,
        // so the stop comes 120 seconds after the second setting, not 60 seconds after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(shadowOf(playing).isStoppedBySelf());
        setSleepTimer(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(shadowOf(playing).isStoppedBySelf());
        // The last second reaches 120 seconds and runs the posted stopSelf.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(playing).isStoppedBySelf());
    }
}
