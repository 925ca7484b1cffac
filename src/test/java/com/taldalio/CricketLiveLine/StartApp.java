package com.taldalio.CricketLiveLine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DigitalIndiaApps.CricketLiveLine.R;
import com.DigitalIndiaApps.CricketLiveLine.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command runs the app here, in Robolectric. It starts the launcher activity
 * and the service it asks for, as Android would, then prints what each list shows and the connection state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final int[] LISTS = {R.id.fragment_seasons, R.id.fragment_upcoming, R.id.fragment_completed};

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // each run starts with no saved data, as a first install does: on a device of its own, since the account
        // that an earlier run registered has a password that only that run saved
        String deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        final boolean[] authenticated = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authenticated[0] = true;
            }
        }, new IntentFilter("com.cricketfastlive.uiauthenticated"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startService(app);
        if (!await(() -> !MatchStore.completedMatches.isEmpty() && authenticated[0])) {
            throw new AssertionError("the lists or the chat login did not come within 30 s");
        }
        StringBuilder out = new StringBuilder("\n==== the app's screen\n");
        for (int id : LISTS) {
            out.append(activity.getResources().getResourceEntryName(id)).append(":\n");
            for (String row : rows(activity, id)) {
                out.append("  ").append(row).append('\n');
            }
        }
        out.append("chat connection: ").append(RoosterConnectionService.connectionState).append('\n');
        System.out.println(out);
    }

    /** Starts the service that the launcher activity asked for, as Android would. */
    public static RoosterConnectionService startService(Application app) {
        return Robolectric.buildService(RoosterConnectionService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    /** Runs the main thread while other threads work, until the condition holds or 30 s have passed. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** Runs what is due on the main thread, and again after the given time in which other threads work. */
    public static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each row of a fragment's list, as its adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(MainActivity activity, int fragmentId) {
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(fragmentId).getView()
                .findViewById(R.id.rv_history);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            ViewGroup views = (ViewGroup) holder.itemView;
            for (int v = 0; v < views.getChildCount(); v++) {
                TextView text = (TextView) views.getChildAt(v);
                if (text.getVisibility() == View.VISIBLE) {
                    row.append(row.length() > 0 ? " | " : "").append(text.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
