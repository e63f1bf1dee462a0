/*
 * Runs the app once under Robolectric and prints what its screens show instead of asserting it.
 * NewsSite serves the feed on a free local port, and the http proxy properties send the app's
 * requests there, so both must be set before any activity is built. The manifest's launcher runs
 * for two seconds of main-looper time. The activity it starts is then built as MainActivity, and
 * its buttons and its Destaque rows are printed before the server stops.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start, not a test: does the host's part of running the app under Robolectric. It starts the
 * news site stand-in of stubs/, points the app at it with http.proxyHost/http.proxyPort, launches
 * the manifest's launcher activity, follows it into MainActivity and prints what the screens show.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        HttpServer site = NewsSite.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));

        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest's launch intent, so the run follows whatever
        // activity is declared there rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // Robolectric records an activity started by another without launching it, so MainActivity
        // is built here from the recorded intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.destaque).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("Button: " + ((TextView) buttons.getChildAt(i)).getText());
        }

        ListView list = main.findViewById(R.id.listDestaque);
        // The feed loads in the background, so this loop polls until the adapter has rows or ten
        // wall-clock seconds pass. Each pass drains the main looper and sleeps 50 ms so the
        // background work can move on.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = rows.getView(i, null, list);
            System.out.println("Row: " + text(row, R.id.titulo) + " | " + text(row, R.id.autor) + " | " + text(row, R.id.data));
        }
        site.stop(0);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
