/*
 * Shows the featured-news list. onCreateView inflates the list and starts FeedTask unless this
 * retained fragment already holds one; FeedTask posts to the feed URL off the main thread, keeps
 * only posts with a thumbnail and passes them to onPostExecute. That callback stores them in
 * postModelList, binds a PostAdapter and makes a tap open DetailM with the tapped post serialized
 * as JSON under the "postModel" extra. Change() rebinds the stored list when a retained instance
 * recreates its view, and onDestroy cancels a task that is still running.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class Destaque_fragment extends Fragment {
    private static final String STATE_TASK_RUNNING = "taskRunning";
    private static final String STATE_ITEMS = "items";
    private static final String STATE_ID = "id";
    /**
     * FeedTask builds its request from this field, not from the argument passed to execute().
     */
    String destaque ="http://noticias.example/?json=1&json_unescaped_unicode=1";
    ListView listView;
    Gson gson;
    PostModel objecto;
    private PostAdapter adapte;
    /**
     * onPostExecute makes FeedTask's result this list and Change() binds it, so a recreated view can
     * show already loaded posts without fetching again.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();
    private FeedTask destTask;
    ProgressBar progressBar,progressBar2;
    ProgressDialog nDialog;

    private List<String> myData;
    private long mId;



    public Destaque_fragment() {
        // Required empty public constructor
    }

    /**
     * With no saved state, or in a new instance restored from saved state, the fetch starts.
     * Otherwise the retained posts are rebound through Change().
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new dialog is built for each view, and the user cannot cancel it, so it stays up until
        // onPostExecute or onDestroyView dismisses it.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setIndeterminate(true);
        nDialog.setCancelable(false);
        nDialog.setMessage("Carregando noticias em destaque...");

        View view = inflater.inflate(R.layout.destaque, container, false);
        listView = (ListView) view.findViewById(R.id.listDestaque);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        if (savedInstanceState == null || destTask == null){
            nDialog.show();

         destTask = new FeedTask();
        destTask.execute(destaque);
         } else {
            nDialog.dismiss();
            // If the retained task is still running, this binds the still-empty list, and
            // onPostExecute later sets its adapter on listView, which by then points at the new
            // view.
            Change();

        }
        return view;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing with the view keeps the dialog from outliving its window; onPostExecute may
        // still call dismiss on this same dialog later.
        nDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep the loaded posts across configuration changes
        setRetainInstance(true);

        }
    /**
     * Only the RUNNING status counts, so a PENDING or FINISHED task is left alone by onDestroy.
     */
    private boolean isTaskRunning() {
        return (destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    @Override
    public void onSaveInstanceState(Bundle State) {
        super.onSaveInstanceState(State);


    }


    /**
     * This runs after onCreateView, even on first creation with a null bundle. It binds no list:
     * FeedTask fetches the posts off the main thread, and onPostExecute binds them.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The layout's progress bar is always hidden, leaving the dialog as the only loading
        // indicator.
        progressBar2.setVisibility(View.GONE);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no adapter is bound
        // once the fragment is destroyed.
        if (isTaskRunning()) {
            destTask.cancel(true);
        }
    }

    /**
     * The click handler reads postModelList when the tap happens, so positions index into whatever
     * list the field holds at that moment.
     */
    public void Change(){
        adapte = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        listView.setAdapter(adapte);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // The post is passed as a Gson JSON string, and DetailM parses it back into a
                // PostsBean.
                intent.putExtra("postModel",new Gson().toJson(postModel));
                startActivity(intent);
            }
        });
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rows show a post's thumbnail, plain-text title, author name and date, and a ViewHolder kept
     * as the row's tag saves findViewById calls on recycled rows.
     */
    public class PostAdapter extends ArrayAdapter {
        private int resource;
        private LayoutInflater inflater;
        private List<PostModel.PostsBean> postModelList;

        public PostAdapter( Context context, int resource, List<PostModel.PostsBean> objects) {
            super(context, resource, objects);
            postModelList = objects;
            this.resource = resource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // A null convertView means a fresh row, so it is inflated and its child views are
            // cached; otherwise the holder from the earlier inflate is reused.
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

            // The fetch filters on getThumbnail(), while this checks
            // getThumbnail_images().getFull(), so a listed post can still lack a full image.
            if (postModelList.get(position).getThumbnail_images().getFull()!=null) {
                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext()).load(imageUrl).into(holder.thumbnail);
            } else {
                // A recycled row may still have a load pending for the post it showed before;
                // cancelling that load and clearing the drawable keeps the older image off this
                // row.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }
            // fromHtml turns the title's tags and entities into plain text, e.g. "A &amp; B"
            // becomes "A & B".
            holder.titulo.setText(Html.fromHtml(postModelList.get(position).getTitle()).toString());
            holder.autor.setText(postModelList.get(position).getAuthor().getName());
            holder.data.setText(postModelList.get(position).getDate());

            return convertView;
        }

        class ViewHolder {
            private ImageView thumbnail;
            private TextView autor, titulo ,data;
        }
    }


    /**
     * Fetches the post list on a background thread. It returns a new list on success and null on
     * any IO or JSON failure.
     */
    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {


        @Override
        protected List<PostModel.PostsBean> doInBackground(String... params) {

            // This stays null unless every step below succeeds, and onPostExecute reads null as
            // failure.
            List<PostModel.PostsBean> s = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // The feed is requested with a POST whose form body is type=json.
                RequestBody postdata = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder()
                        .url(destaque)
                        .post(postdata)
                        .build();
                Response response = client.newCall(request).execute();
                String string = response.body().string();


                // The body must be a JSON object with a "posts" array; a non-JSON body or a
                // missing key throws JSONException, and the method returns null.
                JSONObject parent = new JSONObject(string);

                JSONArray parentArray = parent.getJSONArray("posts");
                Gson gson = new Gson();



                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                // Only posts with a thumbnail are listed
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    // Each element is re-serialized and given to Gson, which maps it onto
                    // PostsBean by field name.
                    PostModel.PostsBean postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);

                    if(postModel.getThumbnail() != null){
                    posts.add(postModel);
                    }
                }
                // An empty "posts" array gives an empty list, not null, so the screen shows no
                // rows and no toast.
                s =posts;

            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return s;
        }

        @Override
        protected void onPostExecute(final List<PostModel.PostsBean> s)

        {
            super.onPostExecute(s);
            nDialog.dismiss();


            if (s != null) {
                // The cast holds because doInBackground builds an ArrayList, and keeping the list
                // lets Change() rebind it without a new fetch.
                postModelList = (ArrayList<PostModel.PostsBean>) s;
                adapte = new PostAdapter(getActivity(), R.layout.rows, s);
                listView.setAdapter(adapte);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This listener indexes s, the same list the adapter shows, so each
                        // position matches its row.
                        PostModel.PostsBean postModel = s.get(position);
                        Intent intent = new Intent(getActivity(), DetailM.class);
                        intent.putExtra("postModel",new Gson().toJson(postModel));
                        startActivity(intent);
                    }
                });

            } else {

                // A null result covers both network and parse failures, and the list keeps
                // whatever adapter it had before.
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
