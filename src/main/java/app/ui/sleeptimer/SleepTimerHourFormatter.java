/*
 * Formats NumberPicker hour values as two digits with a leading zero, for example 7 as "07".
 */
package app.ui.sleeptimer;

import android.widget.NumberPicker;

import com.z9.jur.latvianradioonline.activity.SleepTimerActivity;

public class SleepTimerHourFormatter implements NumberPicker.Formatter {
    public SleepTimerHourFormatter(SleepTimerActivity activity) {
    }

    @Override
    public String format(int i) {
        return String.format("%02d", i);
    }
}
