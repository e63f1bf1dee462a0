/*
 * Detail screen that the news lists open. It decodes the post from the "postModel" JSON extra,
 * titles the toolbar with the post's first category and shows the title, author and paragraph
 * text. Jsoup parses the content once to get the paragraphs, the first image and the first iframe.
 * The image stands in for a missing thumbnail, and the iframe source drives a play button that
 * hands the link to another app after isWebUrl checks its scheme. A toolbar image acts as the back
 * button.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetailM extends ActionBarActivity   {

    private ImageView imageView2;

  private TextView autor,titulo,descri;

    private String html;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detaiml);

        Toolbar my_toolbarD = (Toolbar) findViewById(R.id.toolbarD);
        setSupportActionBar(my_toolbarD);
        final TextView toolbartitle = (TextView) findViewById(R.id.toolbartitle);
        ImageView back = (ImageView) findViewById(R.id.back);





        if (getSupportActionBar() != null ){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setUpUIViews();
        final ImageView play =(ImageView) findViewById(R.id.play);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String json = bundle.getString("postModel");

            PostModel.PostsBean postModel= new Gson().fromJson(json,PostModel.PostsBean.class);
            // get(0) requires the post to carry at least one category.
            toolbartitle.setText(postModel.getCategories().get(0).getTitle());


                html = postModel.getContent().intern();
                Document doc = Jsoup.parse(html);
                String paragraphsHtml = doc.getElementsByTag("p").toString();
                Elements link = doc.select("img");
                Elements frame = doc.select("iframe");
                // For a set of elements, Jsoup's attr returns the value from the first element
                // that has the attribute, or an empty string when none has it, so neither string
                // is ever null.
                String str_src = link.attr("src");
                final String videoUrl = frame.attr("src");
            // Fall back to the first image of the content, if any, when there is no full thumbnail
            if (postModel.getThumbnail_images().getFull() != null) {
                String imageUrl = postModel.getThumbnail_images().getFull().getUrl();
                Picasso.with(getApplicationContext()).load(imageUrl).into(imageView2);
            } else if (!str_src.isEmpty()) {
                Picasso.with(getApplicationContext()).load(str_src).into(imageView2);

            }

            // The play button keeps the visibility set in the layout unless an iframe source was
            // found.
            if(!videoUrl.isEmpty()) {
                play.setVisibility(View.VISIBLE);
            }

            assert play != null;
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri videoUri = Uri.parse(videoUrl);
                    // Only http and https links reach ACTION_VIEW; for example, a
                    // protocol-relative "//host/embed/x" has no scheme, so the tap does nothing.
                    if (!isWebUrl(videoUri)) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);

                    startActivity(intent);

                }
            });

            String paragraphsText = Html.fromHtml(paragraphsHtml).toString();
            titulo.setText(Html.fromHtml( postModel.getTitle()));
            descri.setText(paragraphsText);


            autor.setText(postModel.getAuthor().getName());


        }

        assert back != null;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back image acts like the system back key.
                onBackPressed();
            }
        });


    }



    /**
     * A null scheme matches neither constant, so relative or malformed URIs are rejected.
     */
    private static boolean isWebUrl(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void setUpUIViews(){

        imageView2 = (ImageView)findViewById(R.id.imageView2);
        autor = (TextView)findViewById(R.id.autor);
        titulo = (TextView)findViewById(R.id.titulo);
        descri = (TextView)findViewById(R.id.descri);



    }


    @Override
    public void onSaveInstanceState(Bundle outState,  PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }
}
