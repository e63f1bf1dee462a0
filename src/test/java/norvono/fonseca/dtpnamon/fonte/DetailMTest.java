/*
 * Checks DetailM both when reached by tapping a Destaque row in MainActivity and when built
 * directly from an intent whose postModel extra holds post() JSON. It covers which image the
 * screen shows, when the play control is visible, what tapping play starts, and that back finishes
 * the screen.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailMTest extends AppTestBase {

    /**
     * Puts the JSON under the postModel extra and runs the full setup, so the views are filled
     * when it returns.
     */
    private static DetailM open(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailM.class).putExtra("postModel", json);
        return Robolectric.buildActivity(DetailM.class, intent).setup().get();
    }

    @Test
    public void tappedRowOpensThePostWithItsVideo() throws Exception {
        MainActivity main = startMain();
        ListView list = loadedList(main, R.id.listDestaque);
        // Position 2 in Destaque is the third Cabo Verde post, because Destaque lists the Cabo
        // Verde titles first. A freshly built row stands for the clicked view.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailM.class.getName(), intent.getComponent().getClassName());

        DetailM detail = Robolectric.buildActivity(DetailM.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Cabo Verde", text(screen, R.id.toolbartitle));
        assertEquals("Mindelo prepara o Carnaval – ensaios começam", text(screen, R.id.titulo));
        assertEquals("Ana Lopes", text(screen, R.id.autor));
        assertEquals("Os grupos já ensaiam nas ruas.", text(screen, R.id.descri).trim());
        ImageView image = (ImageView) detail.findViewById(R.id.imageView2);
        waitFor(() -> image.getDrawable() != null);

        View play = detail.findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video must be handed off as a plain ACTION_VIEW of its https URL.
        assertEquals("https://video.example/embed/carnaval", video.getDataString());

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutFullImageOrVideoShowsFirstImageAndNoPlay() throws Exception {
        // With full false, thumbnail_images has no full entry, and the content holds two img tags.
        // A drawable appearing therefore means the image came from the content.
        DetailM detail = open(post("Sem imagem", "<p>Texto</p><img src='" + IMAGE + "'><img src='http://news.example/x.png'>", false));
        ImageView image = (ImageView) detail.findViewById(R.id.imageView2);
        waitFor(() -> image.getDrawable() != null);
        // This content has no iframe, and the play control must be GONE, not just invisible.
        assertEquals(View.GONE, detail.findViewById(R.id.play).getVisibility());

        DetailM noImage = open(post("Sem imagem", "<p>Texto</p>", false));
        assertEquals("Sem imagem", text(noImage.getWindow().getDecorView(), R.id.titulo));
        // With neither a full image nor an img tag, no drawable is ever set.
        assertNull(((ImageView) noImage.findViewById(R.id.imageView2)).getDrawable());
    }

    @Test
    public void nonWebVideoLinkIsNotOpened() {
        // A javascript: src still shows the play control, but tapping it must start no activity.
        DetailM detail = open(post("Vídeo", "<p>Texto</p><iframe src='javascript:alert(1)'></iframe>", true));
        View play = detail.findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
