/*
 * Builds Detail straight from an intent carrying post() JSON under the postModel extra and checks
 * the text and image it shows. The title's entity must be decoded, and the author is shown with no
 * prefix. Only <p> paragraphs are kept in the description, joined by a blank line: from
 * <h2>Fora</h2><p>Um</p><p>Dois</p> the text is Um, a blank line, then Dois.
 */
package norvono.fonseca.dtpnamon.fonte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTestBase {

    @Test
    public void showsImageTitleAuthorAndParagraphs() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class)
                .putExtra("postModel", post("Moda &amp; praia", "<h2>Fora</h2><p>Um</p><p>Dois</p>", true));
        Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Moda & praia", text(screen, R.id.titulo));
        assertEquals("Ana Lopes", text(screen, R.id.autor));
        assertEquals("Um\n\nDois", text(screen, R.id.descri).trim());
        ImageView image = (ImageView) detail.findViewById(R.id.imageView2);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void postWithoutFullImageShowsItsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class)
                .putExtra("postModel", post("Sem imagem", "<p>Texto</p>", false));
        Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        assertEquals("Sem imagem", text(detail.getWindow().getDecorView(), R.id.titulo));
        // With no full image, no drawable is set while the title is still shown.
        assertNull(((ImageView) detail.findViewById(R.id.imageView2)).getDrawable());
    }
}
