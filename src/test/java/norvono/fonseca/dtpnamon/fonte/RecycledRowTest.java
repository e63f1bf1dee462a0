package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list's row reused for a post without a full-size image, as a ListView reuses rows when it scrolls. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowTest extends AppTestBase {

    @Test
    public void keepsNoImageOfTheRowsEarlierPost() throws Exception {
        MainActivity main = startMain();
        // The second post of each of these feeds has no full-size image.
        for (int[] category : new int[][] {{R.id.internacional, R.id.listInternacional}, {R.id.moda, R.id.listModa},
                {R.id.curiosidade, R.id.listCuriosidade}}) {
            main.findViewById(category[0]).performClick();
            ListView list = loadedList(main, category[1]);
            View row = list.getAdapter().getView(0, null, list);
            ImageView thumbnail = row.findViewById(R.id.thumbnail);
            waitFor(() -> thumbnail.getDrawable() != null);
            list.getAdapter().getView(1, row, list);
            assertNull(thumbnail.getDrawable());
        }
    }
}
