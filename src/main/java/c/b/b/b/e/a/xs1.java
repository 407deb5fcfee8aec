/*
 * Static guards: one asks ActivityManager whether a service class is running, and the other two
 * throw IndexOutOfBoundsException for an index or a range that falls outside a size.
 */
package c.b.b.b.e.a;

import android.app.ActivityManager;
import android.content.Context;

// checks shared by the media classes and the int list view
public final class xs1 {
    // whether the service is among the running services that ActivityManager reports
    public static boolean a(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is on the fully
        // qualified class name alone.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // an element index: 0 <= index < size
    public static void a(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
    }

    // a range of positions: 0 <= start <= end <= size
    public static void a(int start, int end, int size) {
        // start == end and end == size are both allowed, so an empty range at the end, such as
        // 4..4 of 4, passes.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start + ".." + end + " of " + size);
        }
    }
}
