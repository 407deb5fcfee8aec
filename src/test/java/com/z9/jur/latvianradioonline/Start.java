/*
 * Finds the launcher activity through the package's own launch intent, so no activity class is
 * named here. The printout renders list rows as a star mark and a name, buttons in parentheses and
 * any other non-empty text as it is. reportRunning is shared with PlaybackTest, which needs
 * ActivityManager to list the service before media keys and metadata take effect.
 */
package com.z9.jur.latvianradioonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

// The app's start under Robolectric, its host here: prints what the launcher activity shows, and with
// -Dplay=N taps station N, runs the service and prints the screen again once names come.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity through create, start and resume, so the views and the seeded
        // list exist before the first printout.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(activity.getWindow().getDecorView());
        if (System.getProperty("play") == null) {
            return;
        }
        // The service and the main task are listed before the tap; PlaybackTest shows the names
        // clearing once the service is no longer listed.
        reportRunning(activity, true);
        // Every data source gets a 24-hour duration and no preparation delay, so the shadow player
        // prepares and reaches STARTED when the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));

        ((ListView) activity.findViewById(R.id.station_list))
                .performItemClick(null, Integer.getInteger("play"), 0);
        // The service is built from the intent that the tap recorded, so it carries the station
        // name extra.
        Robolectric.buildService(ForegroundMusicService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        TextView title = activity.findViewById(R.id.song_title);
        // At most 100 waits of 100 ms, about ten seconds; idling the main looper delivers the
        // metadata broadcast to the activity's receiver.
        for (int i = 0; i < 100 && title.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("-- playing --");
        show(activity.getWindow().getDecorView());
    }

    // what ActivityManager reports: the service, and the main task if asked
    public static ShadowActivityManager reportRunning(Activity activity, boolean mainTask) {
        ShadowActivityManager activityManager = shadowOf(activity.getSystemService(ActivityManager.class));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(activity, ForegroundMusicService.class);
        activityManager.setServices(List.of(service));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = activity.getComponentName();
        // mainTask false leaves the task list empty; PlaybackTest uses this before it sends media
        // keys.
        activityManager.setTasks(mainTask ? List.of(task) : List.of());
        return activityManager;
    }

    private static void show(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null row makes the adapter inflate a fresh one, so every item prints, not only
                // the rows laid out on screen.
                View row = list.getAdapter().getView(i, null, list);
                // Any rating above 0 prints as starred.
                System.out.println((((RatingBar) row.findViewById(R.id.station_rating)).getRating() > 0 ? "[*] " : "[ ] ")
                        + ((TextView) row.findViewById(R.id.station_name)).getText());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            CharSequence text = ((TextView) view).getText();
            // Button extends TextView, so it has to be told apart inside this branch to get its
            // parentheses.
            System.out.println(view instanceof Button ? "(" + text + ")" : text);
        }
    }
}
