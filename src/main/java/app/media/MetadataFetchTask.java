/*
 * Runs on a background thread and polls every 3 seconds for the artist and title now playing on
 * the current station. Each pass reads the station's URL resource id from the "LatvianRadioOnline"
 * shared preferences. Ten known ids are queried through fetchMetadata against a JSON endpoint; any
 * other id is read by StreamMetadataReader from the stream address itself. Every result is sent as
 * a broadcast intent with artist and title extras, passed to a_2.a(context).a. Polling stops once
 * a pass finds no task whose base activity is MainActivity; that pass first sends empty names.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import b.o.a.a_2;
import c.b.b.b.e.a.xs1;

import com.z9.jur.latvianradioonline.R;
import com.z9.jur.latvianradioonline.activity.MainActivity;
import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MetadataFetchTask extends AsyncTask<Void, Void, Void> {
    // asynchronous task that gets metadata from radio station
    // inside a while loop that exits when the service stops or MainActivity is no longer among the running tasks
    @SuppressLint("StaticFieldLeak")
    public Context context;

    // constructor
    public MetadataFetchTask(Context context) {
        // This context serves system services, preferences, string resources and broadcasts, all
        // used from the background thread.
        this.context = context;
    }

    // helper function
    public final void fetchMetadata(String urlAddress, String artistNameLabel, String titleNameLabel) {
        // Sends a GET to urlAddress, joins the response into one string, parses it as a JSON
        // object and reads the two string fields named by the labels. Any failure leaves the names
        // null, including a network error, a body that is not JSON, or a missing key.
        StringBuilder result = new StringBuilder();

        String artistName = null;
        String titleName = null;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlAddress);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            JSONObject jsonObj = new JSONObject(result.toString());

            artistName = jsonObj.getString(artistNameLabel);  // "song_artist" in JSON file
            titleName = jsonObj.getString(titleNameLabel);  // "song_name" in JSON file
        } catch (Exception e) {
            // ignored
        } finally {
            // Disconnects after both success and failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // then broadcast the result
        if (artistName == null || artistName.equals("") || titleName == null || titleName.equals("")) {
            Intent broadcastIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
            broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", "");
            broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", "");
            a_2.a(this.context).a(broadcastIntent);
        } else {
            // send to main activity
            Intent broadcastIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
            broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", artistName);
            broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", titleName);
            a_2.a(this.context).a(broadcastIntent);
        }
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Only a pass that does not find MainActivity clears this flag. An exception also ends the
        // loop, through the outer catch.
        boolean serviceRunning = true;
        try {
            // If this first check is false, the loop never starts and nothing is broadcast.
            if (xs1.a(ForegroundMusicService.class, context)) {
                while (serviceRunning) {
                    boolean mainActivityRunning = false;
                    if (xs1.a(ForegroundMusicService.class, context)) {
                        ActivityManager manager = (ActivityManager) this.context
                                .getSystemService(Context.ACTIVITY_SERVICE);

                        // mainActivityRunning stays false when xs1.a is false or the manager is
                        // null. That ends polling just as a missing MainActivity does.
                        if (manager != null) {
                            for (ActivityManager.RunningTaskInfo task : manager
                                    .getRunningTasks(Integer.MAX_VALUE)) {
                                if (MainActivity.class.getCanonicalName()
                                        .equalsIgnoreCase(task.baseActivity.getClassName())) {
                                    mainActivityRunning = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (mainActivityRunning) {
                        SharedPreferences sharedPreferences = context
                                .getSharedPreferences("LatvianRadioOnline", Context.MODE_PRIVATE);
                        // The stored value is a string resource id of the stream address. It
                        // defaults to 0 when the key is absent.
                        int urlAddressId = sharedPreferences
                                .getInt("CURRENT_RADIO_STATION_URL_ADDRESS_ID", 0);
                        // With no stored id, the pass sends nothing but polling continues.
                        if (urlAddressId != 0) { // 0 means no station id is stored

                            String urlAddress = "";

                            // Each of the ten known ids maps to its own JSON endpoint, and all are
                            // read with the same two field labels. A new station of this kind
                            // needs both its resource id and its endpoint added here.
                            if (urlAddressId == R.string.lv_european_hit_radio_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=1&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_superhits_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=11&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_russkiehiti_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=3&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_love_songs_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=26&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_fresh_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=13&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_latviesuhiti_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=10&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_top40_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=12&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_darbam_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=25&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_dance_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=16&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");

                            } else if (urlAddressId == R.string.lv_ehr_acoustic_url) {
                                urlAddress = "http://www.ehrmedijugrupa.lv/api/channel/now_playing?stream_id=18&count=1";
                                fetchMetadata(urlAddress, "song_artist", "song_name");
                            } else {

                                // for other stations the metadata is read from the stream address itself
                                URL streamUrl = new URL(context.getString(urlAddressId));
                                // A failed read leaves the names empty for this pass only.
                                StreamMetadataReader.Metadata metadata = new StreamMetadataReader.Metadata();
                                // The URL built just above is outside this try. A malformed stream
                                // address therefore reaches the outer catch and ends all polling,
                                // not just this pass.
                                try {
                                    metadata = new StreamMetadataReader().read(streamUrl);
                                } catch (Exception e) {
                                    // ignored
                                }

                                // Unlike fetchMetadata, this branch sends the fields exactly as
                                // read, with no empty-or-null check.
                                Intent broadcastIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
                                broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", metadata.artist);
                                broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", metadata.title);
                                a_2.a(this.context).a(broadcastIntent);
                            }
                        }
                    } else {
                        // This final broadcast clears the displayed names before the loop exits.
                        Intent broadcastIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
                        broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", "");
                        broadcastIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", "");
                        a_2.a(this.context).a(broadcastIntent);
                        serviceRunning = false;
                    }
                    // The sleep follows every pass, including the last. Requests are therefore at
                    // least 3 seconds apart plus request time. An interrupt here ends the task
                    // through the outer catch.
                    Thread.sleep(3000L);
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole loop, and no further broadcasts are sent.
            e.printStackTrace();
        }
        return null;
    }
}
