/*
 * Runs the same four checks once for each of seven categories. The runner passes each category's
 * fragment class, button id, list id and expected titles through the constructor. Each test builds
 * MainActivity, clicks the category's button unless it is Destaque, which is already shown at
 * start, and waits for the list to fill. The back-stack tests first switch to another category,
 * then press back and compare the reloaded titles in order. One of them routes the proxy to a
 * closed port so that reload fails, and another rebuilds the activity from saved state first.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 10: each button puts its own fragment in place, which lists its feed's posts that have a thumbnail. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryListsTest extends AppTestBase {

    /**
     * Titles of each feed in feed order; assertEquals on lists compares order as well as contents.
     */
    private static final List<String> CABO_VERDE = Arrays.asList("Praia recebe festival de música",
            "Nova ligação marítima entre Santiago e Fogo", "Mindelo prepara o Carnaval – ensaios começam");
    private static final List<String> INTERNACIONAL = Arrays.asList(
            "Cimeira do clima termina com acordo", "Eleições na Europa: resultados finais");
    private static final List<String> MODA = Arrays.asList(
            "Tecidos de panu di terra voltam às passerelles", "Cores do verão & tendências para 2027");
    private static final List<String> CURIOSIDADES = Arrays.asList(
            "O peixe que muda de cor", "Porque é que o mar é salgado?");
    private static final List<String> TECNOLOGIAS = Arrays.asList(
            "Rede 5G chega à Praia", "Aplicação ensina crioulo “em casa”");
    private static final List<String> VIDEOS_ONLY = Arrays.asList(
            "Reportagem: um dia na Cidade Velha", "Entrevista com os pescadores de Tarrafal");

    /**
     * Concatenates the lists in argument order, for lists that expect posts from several feeds one
     * after another.
     */
    @SafeVarargs
    private static List<String> join(List<String>... parts) {
        List<String> all = new ArrayList<>();
        for (List<String> part : parts) {
            all.addAll(part);
        }
        return all;
    }

    /**
     * The {0} pattern labels each run with its first parameter, which the constructor does not
     * keep.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> categories() {
        // Multimedia expects one title from each of two feeds plus both video posts. subList(2, 3)
        // takes the third Cabo Verde title only, and subList(1, 2) takes the second Tecnologias
        // title only.
        return Arrays.asList(new Object[][] {
                {"Destaque", Destaque_fragment.class, R.id.destaque, R.id.listDestaque,
                        join(CABO_VERDE, INTERNACIONAL, MODA, CURIOSIDADES, TECNOLOGIAS, VIDEOS_ONLY)},
                {"Cabo Verde", CaboVerdeFragment.class, R.id.caboverde, R.id.listCaboVerde, CABO_VERDE},
                {"Internacional", InternacionalFragment.class, R.id.internacional, R.id.listInternacional, INTERNACIONAL},
                {"Moda", ModaFragment.class, R.id.moda, R.id.listModa, MODA},
                {"Curiosidades", CuriosidadeFragment.class, R.id.curiosidade, R.id.listCuriosidade, CURIOSIDADES},
                {"Tecnologias", TecnologiasFragment.class, R.id.tecnologia, R.id.listTecnologias, TECNOLOGIAS},
                {"Multimedia", MultimediaFragment.class, R.id.multimedia, R.id.listMultimedia,
                        join(CABO_VERDE.subList(2, 3), TECNOLOGIAS.subList(1, 2), VIDEOS_ONLY)},
        });
    }

    private final Class<?> fragment;
    private final int button;
    private final int list;
    private final List<String> expected;

    /**
     * Argument order must match the order of each row in categories().
     */
    public CategoryListsTest(String name, Class<?> fragment, int button, int list, List<String> expected) {
        this.fragment = fragment;
        this.button = button;
        this.list = list;
        this.expected = expected;
    }

    /**
     * Destaque is shown without a click, so its button is not clicked. The controller is returned
     * so a test can drive the lifecycle further.
     */
    private ActivityController<MainActivity> startShowingTheCategory() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (button != R.id.destaque) {
            controller.get().findViewById(button).performClick();
        }
        return controller;
    }

    /** Shows another category once this one has loaded, and lets its fetch end. */
    private void showAnother(MainActivity main) throws InterruptedException {
        loadedList(main, list);
        // Moda switches to Cabo Verde and any other category switches to Moda, so the click always
        // replaces the category under test.
        main.findViewById(button == R.id.moda ? R.id.caboverde : R.id.moda).performClick();
        // Waits for the new category's fetch to end so its result cannot arrive during the later
        // back presses.
        finishFetches();
    }

    /**
     * Builds each row with a null convertView and reads its title, giving the titles in adapter
     * order.
     */
    private static List<String> titles(ListView listView) {
        ListAdapter rows = listView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(text(rows.getView(i, null, listView), R.id.titulo));
        }
        return titles;
    }

    @Test
    public void listsTheCategoryPosts() throws Exception {
        MainActivity main = startShowingTheCategory().get();
        ListView listView = loadedList(main, list);
        // fragmentList is the container, and the fragment in it must be this category's class.
        assertTrue(fragment.isInstance(main.getFragmentManager().findFragmentById(R.id.fragmentList)));
        assertEquals(expected, titles(listView));
        View first = listView.getAdapter().getView(0, null, listView);
        // The author must be two capitalised words, such as Ana Lopes. The date must look like
        // 2026-12-01 10:00:00: four digits, two-digit fields, and a space before the time.
        assertTrue(text(first, R.id.autor).matches("[A-Z][a-z]+ [A-Z][a-z]+"));
        assertTrue(text(first, R.id.data).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ImageView thumbnail = first.findViewById(R.id.thumbnail);
        // The thumbnail loads asynchronously, so waitFor drives the looper until a drawable is set
        // and fails after ten seconds.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void listsItsPostsOnceWhenBackShowsItAgain() throws Exception {
        MainActivity main = startShowingTheCategory().get();
        showAnother(main);
        main.onBackPressed();
        finishFetches();
        // Comparing the whole list shows each post once after the category is shown again, with no
        // rows repeated.
        assertEquals(expected, titles(loadedList(main, list)));
    }

    @Test
    public void toastsWhenItsFetchFails() throws Exception {
        MainActivity main = startShowingTheCategory().get();
        showAnother(main);
        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // the next fetch cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            main.onBackPressed();
            finishFetches();
        } finally {
            // Restored in finally so the later tests of this class still reach the shared server
            // even if the back press throws.
            System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        }
        assertEquals("Not able to fetch data from server, please check url.", ShadowToast.getTextOfLatestToast());
    }

    /** A new process restores the back stack with new, empty fragments. */
    @Test
    public void listsItsPostsWhenBackShowsItAfterTheProcessEnded() throws Exception {
        ActivityController<MainActivity> controller = startShowingTheCategory();
        showAnother(controller.get());
        Bundle saved = new Bundle();
        // Runs the lifecycle down to destroy after saving, so the activity built next starts only
        // from the Bundle.
        controller.pause().stop().saveInstanceState(saved).destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        main.onBackPressed();
        finishFetches();
        main.onBackPressed();
        finishFetches();
        assertEquals(expected, titles(loadedList(main, list)));
    }
}
