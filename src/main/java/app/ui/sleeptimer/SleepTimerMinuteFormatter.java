/*
 * Pads NumberPicker minute values to at least two digits in the default locale, so 5 shows as "05"
 * and 45 stays "45".
 */
package app.ui.sleeptimer;

import android.annotation.SuppressLint;
import android.widget.NumberPicker;

import com.z9.jur.latvianradioonline.activity.SleepTimerActivity;

public class SleepTimerMinuteFormatter implements NumberPicker.Formatter {
    public SleepTimerMinuteFormatter(SleepTimerActivity activity) {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String format(int i) {
        return String.format("%02d", i);
    }
}
