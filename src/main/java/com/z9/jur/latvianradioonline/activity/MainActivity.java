/*
 * Shows the station list, seeds the station table from resources on the first start, and starts
 * playback. A tap stores the station's address id in shared preferences, starts
 * ForegroundMusicService with the station name, and starts a MetadataFetchTask whose broadcasts
 * fill the artist and title views. Stars set on a row are written to the database at once, and the
 * favourites button switches the list between all stations and the rated ones. The service reads
 * the address from preferences, not from the intent, so the preference write has to come before
 * the start.
 */
package com.z9.jur.latvianradioonline.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.db.StationDatabase;
import app.media.MetadataFetchTask;
import app.model.RadioStation;

import b.o.a.a_2;

import com.z9.jur.latvianradioonline.R;
import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

public class MainActivity extends Activity {
    // each station's name, icon and stream address are the resources named after it
    private static final String[] STATIONS = {"lv_european_hit_radio", "lv_ehr_superhits", "lv_ehr_russkiehiti",
            "lv_ehr_love_songs", "lv_ehr_fresh", "lv_ehr_latviesuhiti", "lv_ehr_top40", "lv_ehr_darbam",
            "lv_ehr_dance", "lv_ehr_acoustic", "lv_latvijas_radio_1"};

    private StationDatabase database;
    private ArrayAdapter<RadioStation> adapter;
    /**
     * False shows every station; the favourites button flips it and showStations reads it.
     */
    private boolean favouritesShown;
    private TextView artistView;
    private TextView titleView;

    /**
     * Both views are overwritten on every broadcast, so a broadcast with empty names clears the
     * screen, which is the state PlaybackTest waits for.
     */
    private final BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            artistView.setText(intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME"));
            titleView.setText(intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        artistView = findViewById(R.id.song_artist);
        titleView = findViewById(R.id.song_title);

        database = new StationDatabase(this);
        // Seeding only into an empty table means a restart keeps earlier ratings and does not add
        // the stations a second time; the tests expect the rows in this array's order.
        if (database.loadStations().isEmpty()) {
            for (String station : STATIONS) {
                RadioStation stationInfo = new RadioStation();
                // getIdentifier returns 0 for a name with no resource, and getString(0) then
                // throws, so every name needs a string, a drawable and an "_url" string.
                stationInfo.stationName = getString(getResources().getIdentifier(station, "string", getPackageName()));
                stationInfo.iconId = getResources().getIdentifier(station, "drawable", getPackageName());
                stationInfo.urlAddressId = getResources().getIdentifier(station + "_url", "string", getPackageName());
                database.addStation(stationInfo);
            }
        }
        adapter = new StationAdapter();
        ListView stationList = findViewById(R.id.station_list);
        stationList.setAdapter(adapter);
        // The item comes from the adapter, so in the favourites view the position counts only the
        // rated rows.
        stationList.setOnItemClickListener((parent, view, position, id) -> play(adapter.getItem(position)));
        showStations();

        findViewById(R.id.favourites_button).setOnClickListener(v -> {
            favouritesShown = !favouritesShown;
            showStations();
        });
        // Stopping the service makes its onDestroy release the player; the list itself stays
        // unchanged.
        findViewById(R.id.stop_button).setOnClickListener(
                v -> stopService(new Intent(this, ForegroundMusicService.class)));
        findViewById(R.id.sleep_timer_button).setOnClickListener(
                v -> startActivity(new Intent(this, SleepTimerActivity.class)));
        a_2.a(this).a(metadataReceiver, new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA"));
    }

    private void showStations() {
        adapter.clear();
        // The list is rebuilt from the database on every call, so stars changed in rows show up in
        // the favourites at once.
        adapter.addAll(favouritesShown ? database.loadRatedStations() : database.loadStations());
    }

    private void play(RadioStation station) {
        getSharedPreferences("LatvianRadioOnline", MODE_PRIVATE).edit()
                .putInt("CURRENT_RADIO_STATION_URL_ADDRESS_ID", station.urlAddressId).apply();
        startService(new Intent(this, ForegroundMusicService.class).putExtra(Intent.EXTRA_TITLE, station.stationName));
        new MetadataFetchTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        a_2.a(this).a(metadataReceiver);
        database.close();
        super.onDestroy();
    }

    private class StationAdapter extends ArrayAdapter<RadioStation> {
        StationAdapter() {
            super(MainActivity.this, R.layout.station_row);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.station_row, parent, false);
            }
            RadioStation station = getItem(position);
            ((ImageView) row.findViewById(R.id.station_icon)).setImageResource(station.iconId);
            ((TextView) row.findViewById(R.id.station_name)).setText(station.stationName);
            RatingBar star = row.findViewById(R.id.station_rating);
            // A recycled row still holds the listener for its previous station, and setRating
            // would fire it and save this rating to that other station, so the listener is removed
            // first.
            star.setOnRatingBarChangeListener(null);
            star.setRating(station.rating);
            // fromUser is not checked, so any setRating after this line saves the rating,
            // including the calls the tests make.
            star.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                station.rating = rating;
                database.updateRating(station);
            });
            return row;
        }
    }
}
