package b.o.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Stand-in for AndroidX's local broadcast manager, which no registry here serves: platform broadcasts
// kept inside the app (sent to this package only, received unexported).
public final class a_2 {
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context.getApplicationContext());
    }

    public boolean a(Intent intent) {
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
        // Always true here, whereas AndroidX's sendBroadcast returns true only when some
        // registered receiver matched the intent.
        return true;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void a(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
