/*
 * Builds post rows for a ListView without recycling. Each getView call inflates a fresh rows
 * layout and fills the title, the author name prefixed with "Autor: ", and the date. It then
 * starts a Picasso load of the full-size image, and an optional progress bar is shown per row and
 * hidden when that load succeeds.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustumAdapter extends BaseAdapter{

    private Context mContext;
    private ProgressBar progressBar;
    private LayoutInflater inflater;
    private List<PostModel.PostsBean> postitem;

    public CustumAdapter(Context mContext, List<PostModel.PostsBean> postitem) {
        this.mContext = mContext;
        this.postitem = postitem;
    }

    @Override
    public int getCount() {
        return postitem.size();
    }

    @Override
    public Object getItem(int position) {
        return postitem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater viewInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a new row view.
        View rowView = viewInflater.inflate(R.layout.rows, parent, false);

        final PostModel.PostsBean item = (PostModel.PostsBean)getItem(position);

        TextView titulo = (TextView) rowView.findViewById(R.id.titulo);
        TextView autor = (TextView) rowView.findViewById(R.id.autor);
        TextView data = (TextView) rowView.findViewById(R.id.data);
        ImageView thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        titulo.setText(Html.fromHtml(item.getTitle()).toString());
        autor.setText("Autor: " + item.getAuthor().getName());
        data.setText(item.getDate());

        // Each item is expected to carry author data and a full-size thumbnail URL.
        String imageUrl = item.getThumbnail_images().getFull().getUrl();
        // The memory policies skip the memory-cache lookup and don't store the decoded bitmap
        // there, so scrolling back to a row reloads its image.
        Picasso.with(mContext)
                .load(imageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//to do not saved cache image
                .into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

        return rowView;
    }
}
