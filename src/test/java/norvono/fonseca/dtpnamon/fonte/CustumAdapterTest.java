/*
 * Builds a CustumAdapter directly from two posts parsed with Gson from post() JSON, without any
 * activity. It checks one row per post and what the first row shows. The title's &amp; entity and
 * <b> tags must come out as plain text, the author gains an "Autor: " prefix, and the date is
 * shown as given.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustumAdapterTest extends AppTestBase {

    @Test
    public void showsOneRowAPostWithDecodedTitleAuthorDateAndImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        ListView list = new ListView(context);
        list.setAdapter(new CustumAdapter(context, Arrays.asList(
                gson.fromJson(post("Moda &amp; <b>praia</b>", "<p>Um</p>", true), PostModel.PostsBean.class),
                gson.fromJson(post("Segundo", "<p>Dois</p>", true), PostModel.PostsBean.class))));
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Moda & praia", text(row, R.id.titulo));
        assertEquals("Autor: Ana Lopes", text(row, R.id.autor));
        assertEquals("2026-12-01 10:00:00", text(row, R.id.data));
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        // The thumbnail is IMAGE, fetched from the local server, so the looper is driven until the
        // drawable is set.
        waitFor(() -> thumbnail.getDrawable() != null);
    }
}
