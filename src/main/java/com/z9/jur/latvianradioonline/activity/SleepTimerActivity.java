/*
 * Reads hours and minutes from two pickers, sends the total in milliseconds to
 * ForegroundMusicService in a start intent, and closes; the service replaces any earlier timer
 * with this one.
 */
package com.z9.jur.latvianradioonline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import app.ui.sleeptimer.SleepTimerHourFormatter;
import app.ui.sleeptimer.SleepTimerMinuteFormatter;

import com.z9.jur.latvianradioonline.R;
import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

// picks the time after which ForegroundMusicService stops playback
public class SleepTimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);
        NumberPicker hours = findViewById(R.id.hour_picker);
        // The minimums stay at the picker default of 0, so the ranges are 0..23 hours and 0..59
        // minutes, and 0:00 sends a delay of 0.
        hours.setMaxValue(23);
        hours.setFormatter(new SleepTimerHourFormatter(this));
        NumberPicker minutes = findViewById(R.id.minute_picker);
        minutes.setMaxValue(59);
        minutes.setFormatter(new SleepTimerMinuteFormatter(this));

        findViewById(R.id.set_timer_button).setOnClickListener(v -> {
            // Example: 1 hour 30 minutes gives (60 + 30) * 60000 = 5400000 ms; the long literals
            // keep the whole product in long.
            long millis = (hours.getValue() * 60L + minutes.getValue()) * 60_000L;
            startService(new Intent(this, ForegroundMusicService.class)
                    .putExtra(ForegroundMusicService.EXTRA_SLEEP_TIMER_MILLIS, millis));
            finish();
        });
    }
}
