/*
 * Downloads a JSON feed of multimedia posts in the background, keeps the posts that have a
 * thumbnail, and shows them in a list whose rows open DetailM with the chosen post serialized by
 * Gson. onCreateView either starts a FeedTask behind an indeterminate dialog, or rebinds the posts
 * already in postModelList through Change(). FeedTask does the HTTP call and parsing off the main
 * thread. Its onPostExecute then runs on the main thread, closes the dialog, stores the result and
 * binds a PostAdapter. Because onResume sets the instance to be retained, the fields survive
 * activity recreation, which is what lets the rebind path find its data.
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

public class MultimediaFragment extends Fragment {
     PostModel objecto;
    ListView listview;
    Button caboverde;
    private PostAdapter multimedia;
    Gson gson;
    private CustumAdapter adapte;
    ListView multi;
    ProgressBar progressBar3;
    /**
     * Target of the POST request. doInBackground reads this field directly, so the argument given
     * to execute does not choose the address.
     */
    String Multimedia = "http://news.example/category/multimedia/videos/?json=1&json_unescaped_unicode=1";

    private PostAdapter tecnologias;
    private ProgressDialog nDialog;
    /**
     * Kept in a field so that onDestroy can cancel it and onCreateView can tell, on a recreation,
     * that a load was already started.
     */
    private FeedTask destTask;
    /**
     * FeedTask's result becomes this list and Change() shows it. After a load, this same list
     * object backs the adapter.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();



    /**
     * Runs again each time the activity is recreated. With the instance retained, destTask and
     * postModelList still hold their earlier values at that point.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mutimedia_fragment, container, false);
        multi = (ListView) view.findViewById(R.id.listMultimedia);
        /**
         * Progres Dialog
         * */
        nDialog = new ProgressDialog(getActivity());
        nDialog.setIndeterminate(true);
        // Being cancelable, a back press closes only the dialog. The download keeps running and
        // onPostExecute still binds the list.
        nDialog.setCancelable(true);
        nDialog.setMessage("Carregando Multimedia....");


        // A null bundle means a first creation, so the posts are loaded from the network, as they
        // are in a new instance restored from a bundle. Otherwise the retained list is rebound.
        if(savedInstanceState == null || destTask == null){
            nDialog.show();
             destTask = new FeedTask();
             destTask.execute(Multimedia);
        }else{
            nDialog.dismiss();
            Change();
        }
        return view;
    }

    /**
     * Dismissing here keeps the dialog, which belongs to the activity being torn down, from
     * outliving its view. The next onCreateView builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A retained instance keeps this object and its fields across configuration changes.
        // onDestroy is then not called on a rotation, so a running FeedTask is not cancelled by
        // one.
        setRetainInstance(true);
    }

    /**
     * Gives false for a task that is still PENDING or already FINISHED, so only a load in progress
     * gets cancelled.
     */
    private boolean isTaskRunning(){
        return destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isTaskRunning()){
            // cancel(true) interrupts the worker thread. A cancelled task gets onCancelled instead
            // of onPostExecute, so no adapter is bound to a fragment that is gone.
            destTask.cancel(true);
        }
    }

    /**
     * Nothing is written to the bundle. A non-null bundle only acts as the signal in onCreateView,
     * while the posts themselves survive through the retained instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The recreated ListView starts with no adapter, so a new one is built over postModelList. The
     * click listener reads the same list, which keeps list positions and adapter positions in
     * step.
     */
    public void Change(){
        multimedia = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        multi.setAdapter(multimedia);
        multi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // The whole post, with all its fields, goes into one JSON string extra under the
                // key postModel.
                intent.putExtra("postModel", new Gson().toJson(postModel));
                startActivity(intent);
            }
        });
    }

    /**
     * doInBackground runs on a worker thread and returns null on failure. onPostExecute runs on
     * the main thread, where touching the dialog and the ListView is allowed. The URL progress
     * type is never published.
     */
    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {

        @Override
        protected List<PostModel.PostsBean> doInBackground(String... params) {
            ArrayList<PostModel.PostsBean> list = null;
            try{

                OkHttpClient client = new OkHttpClient();
                // The request is a POST whose form body has the single field type=json.
                RequestBody postdata = new FormBody.Builder().add("type", "json").build();
                // Create the requet
                Request request = new Request.Builder().url(Multimedia).post(postdata).build();
                Response response = client.newCall(request).execute(); // send the request off
                String result = response.body().string(); // get the result
                // The body has to be a JSON object holding a posts array. Non-JSON text or a
                // missing key throws JSONException, and the result is null.
                JSONObject objecto = new JSONObject(result);
                JSONArray parentArray = objecto.getJSONArray("posts");
                PostModel.PostsBean postModel;
                Gson gson ;



                gson = new Gson();
                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                for (int i = 0; i < parentArray.length(); i++)
                {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    // Each array element is turned back into text and mapped onto PostsBean by
                    // Gson.
                    postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);
                    // Posts whose thumbnail is null are dropped. With 10 entries of which 3 lack
                    // one, the result has 7 items, and positions 0 to 6 index it directly.
                    if(postModel.getThumbnail() != null)
                        posts.add(postModel);
                }
                // On IOException or JSONException, list stays null.
                list = posts;

            }catch ( IOException   e){

            }catch (JSONException e) {
                e.printStackTrace();
                    list = null;
                }
            return list;
        }

        @Override
        protected void onPostExecute(final List<PostModel.PostsBean> s) {
            super.onPostExecute(s);
            // Dismissed before the null check, so the dialog also closes when the load failed.
            nDialog.dismiss();
            // nothing to show when loading failed
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast holds because doInBackground returns only an ArrayList or null. An empty
            // list is not null, so zero posts give an empty list and no toast. Storing the result
            // here is what Change() rebinds after a recreation.
            postModelList = (ArrayList<PostModel.PostsBean>) s;
            multimedia = new PostAdapter(getActivity(), R.layout.rows, s);
            multi.setAdapter(multimedia);
            multi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here s is the same object as postModelList, so this lookup matches the one
                    // in Change().
                    PostModel.PostsBean postModel = s.get(position);
                    Intent intent = new Intent(getActivity(), DetailM.class);
                    intent.putExtra("postModel", new Gson().toJson(postModel));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Raw ArrayAdapter that also keeps its own typed reference to the list, so getView can call
     * PostsBean getters without casting getItem.
     */
    public class PostAdapter extends ArrayAdapter {

        private List<PostModel.PostsBean> postModelList;
        private int resource;
        private LayoutInflater inflater;

        public PostAdapter(Context context, int resource, List<PostModel.PostsBean> objects) {

            // super receives the same list, so the row count follows its size.
            super(context, resource, objects);
            this.postModelList = objects;
            this.resource = resource;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled. A new row is inflated and its four child views are looked up once
            // and cached as a ViewHolder tag; a reused row takes its views from that tag.
            if (convertView == null) {

                holder = new ViewHolder();
                // With a null parent, the row's root layout parameters from the XML are not
                // resolved against the ListView.
                convertView = inflater.inflate(resource, null);

                holder.thumbnail = (ImageView) convertView.findViewById(
                        R.id.thumbnail);
                holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
                holder.autor = (TextView) convertView.findViewById(R.id.autor);
                holder.data = (TextView) convertView.findViewById(R.id.data);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the full-size image URL is loaded, asynchronously by Picasso into the row's
            // ImageView.
            if (postModelList.get(position).getThumbnail_images().getFull() != null) {
                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext()).load(imageUrl).into(
                        holder.thumbnail);
            } else {
                // For a post with no full image, any load still pending on this recycled ImageView
                // is cancelled and its picture cleared. The row then neither shows the previous
                // post's image nor has it arrive late.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }


            // Html.fromHtml turns markup and entities in the title into plain text, so &amp; shows
            // as &.
            holder.titulo.setText(Html.fromHtml(postModelList.get(position).getTitle()).toString());
            holder.autor.setText(postModelList.get(position).getAuthor().getName());
            // The date string is shown exactly as the feed sent it.
            holder.data.setText(postModelList.get(position).getDate());

            return convertView;
        }


        /**
         * Caches the four views of one row so that recycled rows skip findViewById.
         */
        class ViewHolder {

            private ImageView thumbnail;
            private TextView titulo;
            private TextView autor;
            private TextView data;
        }

    }

}
