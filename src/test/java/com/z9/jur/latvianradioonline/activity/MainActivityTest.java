/*
 * Checks the station table under Robolectric: the first start seeds eleven stations exactly once,
 * and ratings set through the row stars survive into a new activity and decide what the favourites
 * show. Rows are rendered through the adapter with fresh views, so the list does not need a layout
 * pass.
 */
package com.z9.jur.latvianradioonline.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.z9.jur.latvianradioonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static List<String> shown(MainActivity activity) {
        ListView list = activity.findViewById(R.id.station_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.station_name)).getText() + " "
                    + ((RatingBar) row.findViewById(R.id.station_rating)).getRating());
        }
        return rows;
    }

    private static void star(MainActivity activity, int position, float rating) {
        ListView list = activity.findViewById(R.id.station_list);
        ((RatingBar) list.getAdapter().getView(position, null, list).findViewById(R.id.station_rating)).setRating(rating);
    }

    @Test
    public void firstStartFillsTheStationTableOnce() {
        List<String> shown = shown(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(11, shown.size());
        assertEquals("European Hit Radio 0.0", shown.get(0));
        assertEquals("Latvijas Radio 1 0.0", shown.get(10));
        // A second activity over the same database must show the same rows, which fails if seeding
        // runs again.
        assertEquals(shown, shown(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void starredStationsSurviveARestartAndMakeTheFavourites() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starring 10 and then clearing it leaves only stations 1 and 4 rated, and the favourites
        // keep their table order.
        star(first, 1, 1);
        star(first, 10, 1);
        star(first, 4, 1);
        star(first, 10, 0);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.favourites_button).performClick();
        assertEquals(List.of("EHR Superhits 1.0", "EHR Fresh 1.0"), shown(again));
        // The button toggles, so a second click brings back all eleven stations.
        again.findViewById(R.id.favourites_button).performClick();
        assertEquals(11, shown(again).size());
    }
}
