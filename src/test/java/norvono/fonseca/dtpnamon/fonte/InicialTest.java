/*
 * Checks the Inicial splash on the paused main looper, whose clock moves only when idleFor is
 * called. When online, it shows the app name and starts nothing for 1500 ms. By 2000 ms it has
 * shown a toast, finished, and started MainActivity showing Destaque. When offline, it shows the
 * fetch-failure toast, starts nothing and stays open.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InicialTest extends AppTestBase {

    @Test
    public void splashOpensMainActivityWithDestaqueTwoSecondsLater() {
        Inicial splash = Robolectric.buildActivity(Inicial.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // The first child of the content frame must be a TextView with the app_name string.
        assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // peekNextStartedActivity leaves the recorded intent in place, so getNextStartedActivity
        // below still finds it.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(" able to fetch data from server.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragmentList) instanceof Destaque_fragment);
    }

    @Test
    public void offlineSplashOnlyToastsAndStays() {
        Inicial splash = Robolectric.buildActivity(Inicial.class).setup().get();
        // The network is removed after setup but before the clock moves, so this test expects the
        // online check to happen when the delay runs out.
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Not able to fetch data from server, please check url.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
