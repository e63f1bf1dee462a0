package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import newssite.NewsSite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the news site stand-in of stubs/ and points the app's URLs at it through the proxy settings. */
public abstract class AppTestBase {

    static HttpServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = NewsSite.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    private static final AtomicInteger fetching = new AtomicInteger();

    /** Counts the FeedTasks in the background; they still run one after another, as in the app. */
    @Before
    public void countFetches() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            fetching.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    fetching.decrementAndGet();
                }
            });
        });
    }

    /** Lets the fetches of this test end here, so none of them finishes in the next test. */
    @After
    public void finishFetches() throws InterruptedException {
        waitFor(AppTestBase::fetchesDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once no FeedTask runs in the background; their results may still wait on the main looper. */
    static boolean fetchesDone() {
        return fetching.get() == 0;
    }

    /** Runs the main looper and its clock until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list once its feed has been loaded into it. */
    static ListView loadedList(MainActivity main, int listId) throws InterruptedException {
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(listId);
            return list != null && list.getAdapter() != null && !list.getAdapter().isEmpty();
        });
        return (ListView) main.findViewById(listId);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static final String IMAGE = "http://news.example/wp-content/uploads/moda.png";

    /** One post of the feed as JSON, with or without a full-size image. */
    static String post(String title, String content, boolean full) {
        return "{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"date\":\"2026-12-01 10:00:00\","
                + "\"author\":{\"name\":\"Ana Lopes\"},\"categories\":[{\"title\":\"Moda\"}],\"thumbnail\":\"" + IMAGE
                + "\",\"thumbnail_images\":{" + (full ? "\"full\":{\"url\":\"" + IMAGE + "\"}" : "") + "}}";
    }
}
