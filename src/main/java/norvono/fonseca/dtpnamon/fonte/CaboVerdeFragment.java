/*
 * Fetches the Cabo Verde category feed and lists its posts; tapping a row opens DetailM for that
 * post. onCreateView starts a FeedTask unless a retained instance already ran one. The task POSTs
 * to caboVerdeUrl off the main thread and parses the "posts" array with Gson. Its onPostExecute
 * stores the result in postModelList and binds a PostAdapter to the ListView. Change() rebinds
 * that same list when the view is rebuilt without a new fetch. Because onResume sets
 * setRetainInstance(true), destTask and postModelList survive activity recreation, and onDestroy
 * cancels a task that is still running.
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

public class CaboVerdeFragment extends Fragment {

    /**
     * Replaced in every onCreateView, so onPostExecute binds its result to whichever ListView is
     * current when the task finishes.
     */
    ListView CaboVerde;
    /**
     * FeedTask reads this field directly and sends a POST here; the JSON flags travel in the query
     * string.
     */
    String caboVerdeUrl = "http://news.example/category/caboverde/?json=1&json_unescaped_unicode=1";
    PostModel objecto;
    Gson gson;
    private CustumAdapter adapte;
    Button caboverde;
    private static final String KEY_LIST_VIEW_STATE="KEY_LIST_VIEW_STATE";
    ProgressDialog progressBar3;
    ListView listview;
    private PostAdapter adapter;

    /**
     * Starts empty, so a Change() that runs before any result binds an empty list. onPostExecute
     * replaces the list object rather than filling it.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();
    /**
     * On a restored creation, a non-null value means this retained instance already started a
     * fetch, so no second request is made.
     */
    private FeedTask destTask;
    private ProgressDialog nDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cabo_verde_fragment, container,false);
        CaboVerde = (ListView) view.findViewById(R.id.listCaboVerde);

        // Built with the activity of this onCreateView call, so a retained fragment gets a dialog
        // bound to the new activity.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setIndeterminate(true);
        nDialog.setCancelable(true);
        nDialog.setMessage("Loading data from server");

        // The feed is requested on a first creation and in a new instance restored from saved
        // state. Otherwise the list is rebuilt from postModelList, which this same instance kept.
        if(savedInstanceState == null || destTask == null){

            nDialog.show();
            destTask = new FeedTask();
            destTask.execute(caboVerdeUrl);

        }else {
            nDialog.dismiss();
            // Rebinds the kept posts to the new ListView. If the earlier task is still running,
            // its onPostExecute binds again when it finishes.
            Change();

        }
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Keeps the dialog from outliving the view that showed it, for example when the fragment
        // is replaced during a load.
        nDialog.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Retention only applies once the first onResume has run. A recreation before that yields
        // a fresh instance with a null destTask, which fetches again.
        this.setRetainInstance(true);
    }

   @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    private boolean isTaskRunning() {
        // True only while doInBackground may still be working; PENDING and FINISHED tasks need no
        // cancel.
        return destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isTaskRunning()) {
            // Interrupts the blocking network call where it can. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no result reaches the destroyed fragment.
            destTask.cancel(true);
        }
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedstate) {
        super.onViewStateRestored(savedstate);
    }

    /**
     * Positions map straight onto postModelList because the adapter is built from that same list
     * object.
     */
    public void Change(){
        adapter = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        CaboVerde.setAdapter(adapter);
        CaboVerde.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // The post travels as a Gson JSON string under the key "postModel".
                intent.putExtra("postModel", new Gson().toJson(postModel));
                startActivity(intent);
            }
        });
    }


    /**
     * Row adapter that uses the view-holder pattern: each row view is inflated once with its child
     * views cached in a ViewHolder tag, and later binds only reset text and image.
     */
    public class PostAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private List<PostModel.PostsBean> postModelList;
        private int resource;

        public PostAdapter(Context context, int resource, ArrayList<PostModel.PostsBean> objects) {
            super(context, resource, objects);
            this.postModelList = objects;
            this.resource = resource;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A null convertView means no recycled row is available, so the row is inflated and
            // its children looked up once.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(resource, null);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.titulo = (TextView)convertView.findViewById(R.id.titulo);
                holder.autor = (TextView)convertView.findViewById(R.id.autor);
                holder.data =  (TextView)convertView.findViewById(R.id.data);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            // This checks the full-size image rather than getThumbnail(), which FeedTask filtered
            // on, so a kept post can still arrive here without one.
            if(postModelList.get(position).getThumbnail_images().getFull()!= null) {

                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext())
                        .load(imageUrl)
                        .into(holder.thumbnail);

            } else {
                // On a recycled row, this cancels any load still pending for the earlier post and
                // clears its picture, so the old image doesn't appear on this post.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }
            // Titles arrive as HTML. fromHtml decodes entities and drops tags, and toString
            // discards the styling spans.
            holder.titulo.setText(Html.fromHtml(postModelList.get(position).getTitle()).toString());
            holder.autor.setText(postModelList.get(position).getAuthor().getName());
            holder.data.setText(postModelList.get(position).getDate());

            return convertView;
        }

        class ViewHolder{
            private ImageView thumbnail;
            private TextView titulo;
            private TextView autor;
            private TextView data;
        }
    }

    /**
     * The execute argument is not read; the URL always comes from the caboVerdeUrl field.
     */
    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {

        @Override
        protected List<PostModel.PostsBean> doInBackground(String... strings) {
            // Stays null when an IOException or JSONException is thrown, and onPostExecute turns
            // null into a toast.
            List<PostModel.PostsBean> listItems = null;
            try {

                    OkHttpClient client = new OkHttpClient();

                    // The form body carries a single field, type=json.
                    RequestBody postdata = new FormBody.Builder().add("type", "json").build();

                    Request request = new Request.Builder().url(caboVerdeUrl).post(postdata).build();

                    Response response = client.newCall(request).execute();
                    // Reads the whole body into one string before parsing.
                    String result = response.body().string();

                    JSONObject parentObject = new JSONObject(result);
                    // Throws JSONException when the top-level object has no "posts" array, which
                    // ends in the null result.
                    JSONArray parentArray = parentObject.getJSONArray("posts");

                    Gson gson;
                    gson = new Gson();

                    ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);
                        // Gson maps each element's fields onto PostsBean and ignores keys the
                        // class doesn't declare.
                        PostModel.PostsBean postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);

                        // Only posts with a thumbnail are kept. For example, 10 posts of which 3
                        // lack one give a 7-row list, and row positions index this filtered list,
                        // not the feed.
                        if (postModel.getThumbnail() != null){
                            posts.add(postModel);
                        }

                    }

                listItems = posts;

            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listItems;
        }

        @Override
        protected void onPostExecute(final List<PostModel.PostsBean> s) {

            super.onPostExecute(s);
            // Runs on the main thread after doInBackground, so it may touch the dialog and the
            // views.
            nDialog.dismiss();
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast holds because doInBackground returns an ArrayList.
            postModelList = (ArrayList<PostModel.PostsBean>) s;
            adapter = new PostAdapter(getActivity(), R.layout.rows, postModelList);
            CaboVerde.setAdapter(adapter);

            // This listener reads from s, the same list object now held in postModelList.
            CaboVerde.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PostModel.PostsBean postModel = s.get(position);
                    Intent intent = new Intent(getActivity(), DetailM.class);
                    intent.putExtra("postModel", new Gson().toJson(postModel));
                    startActivity(intent);
                }
            });
        }
    }

}
