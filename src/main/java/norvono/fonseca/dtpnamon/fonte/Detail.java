/*
 * Shows one post that arrives as JSON under the "postModel" extra: its full-size thumbnail if
 * present, then its title, author name and the text of the content's paragraphs, and it shows
 * nothing when started without extras.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Detail extends ActionBarActivity{

    private ImageView imageView2;

  private TextView autor,titulo,descri;

    private String html;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        // The up arrow is enabled only when the theme provides a support action bar.
        if (getSupportActionBar() != null ){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setUpUIViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String json = bundle.getString("postModel");

            PostModel.PostsBean postModel= new Gson().fromJson(json,PostModel.PostsBean.class);

            // A post without a full-size thumbnail shows no image.
            if (postModel.getThumbnail_images().getFull() != null) {
                String imageUrl = postModel.getThumbnail_images().getFull().getUrl();
                Picasso.with(getApplicationContext()).load(imageUrl).into(imageView2);
            }

            html = postModel.getContent().intern();
            // Only the <p> elements are kept: Jsoup collects them as HTML and fromHtml reduces
            // that to plain text, so images, headings and other markup in the content are dropped.
            Document doc = Jsoup.parse(html);
            String paragraphsHtml = doc.getElementsByTag("p").toString();


            String paragraphsText = Html.fromHtml(paragraphsHtml).toString();
            // The title is set as styled text, not a plain string, so simple inline markup keeps
            // its formatting.
            titulo.setText(Html.fromHtml(postModel.getTitle()));
            descri.setText(paragraphsText);
            autor.setText(postModel.getAuthor().getName());

        }



    }



    private void setUpUIViews(){

        imageView2 = (ImageView)findViewById(R.id.imageView2);
        autor = (TextView)findViewById(R.id.autor);
        titulo = (TextView)findViewById(R.id.titulo);
        descri = (TextView)findViewById(R.id.descri);




    }

}
