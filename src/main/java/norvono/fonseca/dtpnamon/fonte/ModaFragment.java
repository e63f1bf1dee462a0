/*
 * Fetches one category's posts in the background and shows them in a list, each row with
 * thumbnail, title, author and date; tapping a row starts DetailM with that post serialized to
 * JSON. onCreateView starts a FeedTask, whose onPostExecute stores the result in postModelList and
 * binds a PostAdapter to the ListView. After its first resume the instance is retained, so a
 * recreated view can rebind the held list through Change() instead of fetching again. A progress
 * dialog shows while fetching and is dismissed when the task ends or the view is destroyed, and a
 * task still running is cancelled in onDestroy.
 */
package norvono.fonseca.dtpnamon.fonte;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModaFragment extends Fragment {
    ListView Moda;
    Button caboverde;
    /**
     * Feed address that FeedTask posts to; the reply must be a JSON object holding a posts array.
     */
    String moda = "http://news.example/category/moda/?json=1&json_unescaped_unicode=1";
    private ProgressDialog dialog;

    PostModel objecto;
    ProgressBar progressBar2;
    Gson gson;
    ListView listview;

    /**
     * Set from FeedTask's result and read by Change(), so a recreated view can rebind without
     * fetching again.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();

    private PostAdapter adapte;
    /**
     * Set only when onCreateView starts a fetch; retention keeps it, and onCreateView uses it to
     * tell a rebuilt view from a new fragment.
     */
    private FeedTask destTask;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.moda_fragment, container, false);
        Moda = (ListView) view.findViewById(R.id.listModa);
        // A new dialog is made for each view, and onPostExecute dismisses whichever dialog is
        // current when it runs.
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("Carrregado as notícias da moda....");
        // A first creation, or a new instance restored from saved state, fetches; otherwise the list
        // already held in postModelList is bound directly.
        if (savedInstanceState == null || destTask == null) {
            dialog.show();
            destTask = new FeedTask();
            destTask.execute();
        } else {
            dialog.dismiss();
            Change();
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not stay on screen after the view it belongs to is
        // gone.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retention keeps this instance, with destTask and postModelList, across activity
        // recreation. It takes effect only from the first resume, so a fragment recreated before
        // then is built anew and fetches.
        setRetainInstance(true);
    }

    private boolean isTaskRunning() {
        // PENDING and FINISHED both count as not running, so only a fetch in flight is cancelled.
        return (destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isTaskRunning()) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the result
            // never touches the dialog or list of a destroyed fragment.
            destTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * If the retained task is still fetching, this binds the initial empty list. onPostExecute
     * later puts its own adapter on Moda, which by then refers to the rebuilt view's ListView.
     */
    public void Change() {


        adapte = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        Moda.setAdapter(adapte);
        Moda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index postModelList directly because the adapter wraps that same list.
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                intent.putExtra("postModel", new Gson().toJson(postModel));

                startActivity(intent);
            }
        });
    }

    public class PostAdapter extends ArrayAdapter {
        private int resource;
        private LayoutInflater inflater;
        private List<PostModel.PostsBean> postModelList;

        public PostAdapter(Context context, int resource, List<PostModel.PostsBean> objects) {
            super(context, resource, objects);
            postModelList = objects;
            this.resource = resource;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(resource, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
                holder.autor = (TextView) convertView.findViewById(R.id.autor);
                holder.data = (TextView) convertView.findViewById(R.id.data);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (postModelList.get(position).getThumbnail_images().getFull() != null) {

                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext()).load(imageUrl).into(holder.thumbnail);
            } else {
                // A recycled row may still hold an earlier image or a pending load, so the request
                // is cancelled and the image cleared.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }
            // Html.fromHtml turns markup and entities in the title into plain text.
            holder.titulo.setText(Html.fromHtml(postModelList.get(position).getTitle()).toString());

            holder.autor.setText(postModelList.get(position).getAuthor().getName());

            holder.data.setText(postModelList.get(position).getDate());

            return convertView;
        }


        class ViewHolder {
            private TextView titulo;
            private TextView autor;
            private TextView data;
            private ImageView thumbnail;
        }
    }

    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {


        @Override
        protected List<PostModel.PostsBean> doInBackground(String... params) {

            // Stays null on an IOException or JSONException, which onPostExecute reports with a
            // Toast.
            List<PostModel.PostsBean> list = null;

            try {
                OkHttpClient client = new OkHttpClient();

                // The request is a POST carrying type=json as form data.
                final RequestBody postdata = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder()
                        .url(moda)
                        .post(postdata)
                        .build();

                Response response = client.newCall(request).execute();


                String result = response.body().string();

                JSONObject object = new JSONObject(result);
                JSONArray parentArray = object.getJSONArray("posts");
                Gson gson = new Gson();

                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                // Each array element is turned back into a JSON string and mapped by Gson. For
                // example, 10 posts with 3 lacking a thumbnail yield a 7-item list, and row 0 is
                // the first post kept.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    PostModel.PostsBean postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);

                    // only posts with a thumbnail are listed
                    if (postModel.getThumbnail() != null) {
                        posts.add(postModel);
                    }
                }

                list = posts;

            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
                list = null;

            }

            return list;
        }


        @Override
        protected void onPostExecute(final List<PostModel.PostsBean> s) {
            super.onPostExecute(s);

            dialog.dismiss();
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast holds because any non-null result is the ArrayList built in doInBackground.
            // Keeping it here lets Change() rebind after the view is rebuilt.
            postModelList = (ArrayList<PostModel.PostsBean>) s;
            adapte = new PostAdapter(getActivity(), R.layout.rows, s);
            Moda.setAdapter(adapte);
            Moda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // s is the same list now stored in postModelList, so a row's position selects
                    // its post.
                    PostModel.PostsBean postModel = s.get(position);
                    Intent intent = new Intent(getActivity(), DetailM.class);

                    intent.putExtra("postModel", new Gson().toJson(postModel));

                    startActivity(intent);
                }
            });
        }
    }


}
