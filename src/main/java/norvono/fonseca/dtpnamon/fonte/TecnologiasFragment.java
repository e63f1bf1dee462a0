/*
 * Loads the technology news feed as JSON on a worker thread, drops posts without a thumbnail, and
 * lists the rest. Tapping a row opens DetailM with that post encoded by Gson. onCreateView chooses
 * between starting a FeedTask behind a progress dialog and calling Change() to bind the posts
 * already held in postModelList. FeedTask's onPostExecute closes the dialog, keeps the result and
 * attaches a PostAdapter. setRetainInstance in onResume keeps the fragment object alive across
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

public class TecnologiasFragment extends Fragment {

    PostModel objecto;
    ListView listview;
    Button caboverde;
    Gson gson;
    private ProgressDialog dialog;
    ProgressBar progressBar;
    private PostAdapter tecnologias;
    /**
     * Stored so onDestroy can cancel a running load and onCreateView can see, on a recreation,
     * that a load already began.
     */
    private FeedTask destTask;
    ListView tenologias;
    /**
     * Address of the POST request. doInBackground reads this field itself, so the value passed to
     * execute does not pick the target.
     */
    String Tecnologia = "http://news.example/category/tecnologia/?json=1&json_unescaped_unicode=1";
    /**
     * FeedTask's result becomes this list and Change() displays it. After a load, the adapter holds
     * this same object.
     */
    private ArrayList<PostModel.PostsBean> postModelList =
            new ArrayList<>();


    /**
     * Called on every activity recreation. Because the instance is retained, destTask and
     * postModelList still carry their earlier values then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tecnologias_fragment, container, false);
        tenologias = (ListView) view.findViewById(R.id.listTecnologias);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Carregando noticias da tecnologia");
        dialog.setIndeterminate(true);
        // A cancel from the back key closes the dialog alone. The download continues and
        // onPostExecute still fills the list.
        dialog.setCancelable(true);

        // A first creation has no saved bundle and starts the download, as does a new instance
        // restored from one. A recreation rebinds the posts already in memory.
        if (savedInstanceState == null || destTask == null) {
            dialog.show();
            destTask = new FeedTask();
            destTask.execute(Tecnologia);

        } else {
            dialog.dismiss();
            Change();
        }
        return view;
    }
    @Override
    public void onDestroyView() {
        // Closing here stops the dialog, which is tied to the departing activity, from outliving
        // its view. The next onCreateView makes a new one.
        super.onDestroyView();
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retaining the instance keeps this object across configuration changes. A rotation then
        // skips onDestroy and leaves a running FeedTask alone.
        setRetainInstance(true);
    }

    /**
     * A task still PENDING or already FINISHED yields false, so only a load in progress is
     * cancelled.
     */
    private boolean isTaskRunning(){
        return destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isTaskRunning()){
            // cancel(true) interrupts the worker. A cancelled task gets onCancelled rather than
            // onPostExecute, so nothing is bound once the fragment is destroyed.
            destTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle stays empty. Its presence only steers the branch in onCreateView, while the
        // posts persist through the retained instance.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The new ListView after a recreation has no adapter, so a fresh one is built over
     * postModelList. The listener reads that same list, so a tapped position picks the post shown
     * in that row.
     */
    public void Change() {
        tecnologias = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        tenologias.setAdapter(tecnologias);
        tenologias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // The entire post goes as one JSON string extra under the key postModel.
                intent.putExtra("postModel", new Gson().toJson(postModel));
                startActivity(intent);
            }
        });
    }

    /**
     * Raw ArrayAdapter that also keeps a typed reference to its list, so getView can call
     * PostsBean getters without casting getItem.
     */
    public class PostAdapter extends ArrayAdapter {

        private List<PostModel.PostsBean> postModelList;
        private int resource;
        private LayoutInflater inflater;

        public PostAdapter(Context context, int resource, List<PostModel.PostsBean> objects) {

            // The same list goes to super, so the row count tracks its size.
            super(context, resource, objects);
            this.postModelList = objects;
            this.resource = resource;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycling: a first-time row is inflated and its views are found once and cached in a
            // ViewHolder tag. A reused row reads them back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                // Inflating with a null parent means the row root's XML layout parameters are not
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
            // When a full-size image exists, Picasso fetches its URL asynchronously into the row's
            // ImageView.
            if (postModelList.get(position).getThumbnail_images().getFull() != null) {
                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext()).load(imageUrl).into(
                        holder.thumbnail);
            } else {
                // Without a full image, any pending load on this reused ImageView is cancelled and
                // its picture cleared. The row then does not show, or later receive, the image of
                // the post it showed before.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }


            // Html.fromHtml strips markup and decodes entities in the title, so &amp; appears as
            // &.
            holder.titulo.setText(Html.fromHtml(postModelList.get(position).getTitle()).toString());
            holder.autor.setText(postModelList.get(position).getAuthor().getName());
            // The date text is shown exactly as received from the feed.
            holder.data.setText(postModelList.get(position).getDate());

            return convertView;
        }


        /**
         * Keeps one row's four views so recycled rows need no findViewById.
         */
        class ViewHolder {

            private ImageView thumbnail;
            private TextView titulo;
            private TextView autor;
            private TextView data;
        }

    }

    /**
     * doInBackground runs off the main thread and returns null when the load fails. onPostExecute
     * runs on the main thread, where the dialog and the ListView may be touched. Nothing is
     * published through the URL progress type.
     */
    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {

        @Override
        protected List<PostModel.PostsBean> doInBackground(String... params) {
            ArrayList<PostModel.PostsBean> list = null;
            try{

                OkHttpClient client = new OkHttpClient();
                // The request is a POST whose form body holds the single field type=json.
                RequestBody postdata = new FormBody.Builder().add("type", "json").build();
                // Create the requet
                Request request = new Request.Builder().url(Tecnologia).post(postdata).build();
                Response response = client.newCall(request).execute(); // send the request off
                String result = response.body().string(); // get the result


                // The reply has to be a JSON object with a posts array. Plain text or a missing
                // key raises JSONException, and the result is null.
                JSONObject objecto = new JSONObject(result);
                JSONArray parentArray = objecto.getJSONArray("posts");
                PostModel.PostsBean postModel;
                Gson gson ;

                gson = new Gson();
                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                for (int i = 0; i < parentArray.length(); i++)
                {

                    JSONObject finalObject = parentArray.getJSONObject(i);

                    // Each element is converted back to text and bound to PostsBean by Gson.
                    postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);
                    // Only posts with a non-null thumbnail are kept. Of 8 entries with 2 lacking
                    // one, 6 remain, at positions 0 to 5.
                    if(postModel.getThumbnail() != null)
                        posts.add(postModel);

                }
                // Any caught exception leaves list null.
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

            // Closed ahead of the null check, so a failed load does not leave the dialog showing.
            dialog.dismiss();
            // nothing to show when loading failed
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast holds since doInBackground returns only an ArrayList or null. Zero posts
            // give an empty list, not null, so no toast appears. Keeping the result here gives
            // Change() something to rebind after a recreation.
            postModelList = (ArrayList<PostModel.PostsBean>) s;
            tecnologias = new PostAdapter(getActivity(), R.layout.rows, s);
            tenologias.setAdapter(tecnologias);
            tenologias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // s and postModelList are one object at this point, so this matches the lookup
                    // in Change().
                    PostModel.PostsBean postModel = s.get(position);
                    Intent intent = new Intent(getActivity(), DetailM.class);
                    intent.putExtra("postModel", new Gson().toJson(postModel));
                    startActivity(intent);
                }
            });
        }
    }

}
