/*
 * Receives media button intents from a media session and passes their key event to
 * ForegroundMusicService's static handler, along with the event's action and key code. Forwarding
 * happens only when xs1.a returns true for the service class and the application context. The base
 * class still handles every intent afterwards.
 */
package app.media;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import c.b.b.b.e.a.xs1;

import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

public class MediaButtonCallback extends MediaSession.Callback {
    public final ForegroundMusicService service;

    public MediaButtonCallback(ForegroundMusicService foregroundMusicService) {
        this.service = foregroundMusicService; // passing instance of ForegroundMusicService object reference
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        // forwards media button key events to the service while it is running
        String action = intent.getAction();
        // Intents with any other action go straight to the base handling.
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media button intent that carries no key event is not forwarded.
            if (event == null) {
                return super.onMediaButtonEvent(intent);
            }
            if (xs1.a(ForegroundMusicService.class, service.getApplicationContext())) {
                ForegroundMusicService.handleMediaButtonEvent(service, event, event.getAction(), event.getKeyCode());
            }
        }
        // This runs whether or not the event was forwarded, so its result is what the session
        // receives.
        return super.onMediaButtonEvent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
