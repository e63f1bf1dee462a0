/*
 * Checks MainActivity's screen, how its category buttons replace the fragment in fragmentList and
 * build the back stack, and that the shown category and back stack survive recreation. Tests that
 * leave a category while its fetch runs call finishFetches first, so no background result lands
 * during a later step.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        FragmentManager fragments = main.getFragmentManager();
        // Runs commits queued by clicks, so the lookup sees the fragment a click just put in
        // place.
        fragments.executePendingTransactions();
        return fragments.findFragmentById(R.id.fragmentList);
    }

    @Test
    public void mainScreenHasToolbarSevenButtonsAndDestaque() {
        MainActivity main = startMain();
        assertNotNull(main.getSupportActionBar());
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.destaque).getParent();
        assertEquals(7, buttons.getChildCount());
        assertEquals("Cabo Verde", ((Button) main.findViewById(R.id.caboverde)).getText().toString());
        assertTrue(shown(main) instanceof Destaque_fragment);
    }

    @Test
    public void backReturnsToPreviousCategoryThenLeaves() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.moda).performClick();
        main.findViewById(R.id.caboverde).performClick();
        assertTrue(shown(main) instanceof CaboVerdeFragment);
        finishFetches();

        // The stack is now Destaque, Moda, Cabo Verde, so this back shows Moda. Clicking Cabo
        // Verde again and pressing back twice must reach Destaque, which shows the re-added
        // category left no extra entry.
        main.onBackPressed();
        assertTrue(shown(main) instanceof ModaFragment);
        main.findViewById(R.id.caboverde).performClick();
        assertTrue(shown(main) instanceof CaboVerdeFragment);
        finishFetches();
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(shown(main) instanceof Destaque_fragment);
        assertFalse(main.isFinishing());
        // Destaque is the bottom of the stack, so this back leaves the activity instead of
        // popping.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOnShownCategoryOnlyToasts() {
        MainActivity main = startMain();
        main.findViewById(R.id.destaque).performClick();
        assertEquals("Você está vendo os Destaques neste momento.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.moda).performClick();
        shown(main);
        // Depth is read once Moda is shown, so the second Moda tap can be shown to add no entry.
        int depth = main.getFragmentManager().getBackStackEntryCount();
        main.findViewById(R.id.moda).performClick();
        assertEquals("Você está vendo as Modas neste momento.", ShadowToast.getTextOfLatestToast());
        assertEquals(depth, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void categoryShownSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.moda).performClick();
        // recreate() saves state, destroys and rebuilds the activity, so the Moda shown here comes
        // from saved state.
        MainActivity main = controller.recreate().get();
        assertTrue(shown(main) instanceof ModaFragment);
        int depth = main.getFragmentManager().getBackStackEntryCount();
        main.findViewById(R.id.moda).performClick();
        assertEquals("Você está vendo as Modas neste momento.", ShadowToast.getTextOfLatestToast());
        assertEquals(depth, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void destaqueListIsNotBoundWhileItsFeedReloads() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.moda).performClick();
        finishFetches();
        main.onBackPressed();
        assertTrue(shown(main) instanceof Destaque_fragment);
        // Waits without idling the looper, so the reload's result stays queued on the main looper
        // while the layout pass below runs.
        while (!fetchesDone()) {
            Thread.sleep(20);
        }
        ListView list = (ListView) main.findViewById(R.id.listDestaque);
        // A layout pass that moves the list without measuring it again, as a parent's relayout does.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        // Delivering the queued result only after that relayout must still leave an adapter on the
        // list.
        finishFetches();
        assertNotNull(list.getAdapter());
    }
}
