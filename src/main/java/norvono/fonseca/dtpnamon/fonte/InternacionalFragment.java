/*
 * Shows the international-news list. onCreateView starts FeedTask unless this retained fragment
 * already holds one; the task posts to the category feed off the main thread, keeps posts that
 * have a thumbnail and hands them to onPostExecute. That callback stores the list in
 * postModelList, binds a PostAdapter to the internacional list and makes a tap open DetailM with
 * the post as a JSON extra. Change() rebinds the stored list on a recreated view, and onDestroy
 * cancels a running task.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class InternacionalFragment extends Fragment {
    /**
     * FeedTask requests this field directly rather than the argument passed to execute().
     */
    String Internacional="http://noticias.example/category/internacional/?json=1&json_unescaped_unicode=1";
    Button caboverde;
    ListView internacional,listview;
    Gson gson;
    private ProgressDialog dialog;
    PostModel objecto;
    private PostAdapter adapte;
    /**
     * onPostExecute makes FeedTask's result this list and Change() binds it, so a recreated view can
     * show already loaded posts without fetching again.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();
    private FeedTask destTask;
    ProgressBar progressBar;

    public InternacionalFragment() {
        // Required empty public constructor
    }

    /**
     * With no saved state, or in a new instance restored from saved state, the fetch starts.
     * Otherwise the retained posts are rebound through Change().
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.internacional_fragment, container, false);
        internacional = (ListView) view.findViewById(R.id.listInternacional);
        // The user can dismiss this dialog while the fetch goes on; onPostExecute then calls
        // dismiss again on the same dialog.
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("Carregando as not\u00edcias internacional... ");
        if (savedInstanceState == null || destTask == null) {
            dialog.show();
        destTask = new FeedTask();
        destTask.execute(Internacional);
        } else {
            dialog.dismiss();
            // When the retained task has not finished yet, this binds the empty list, and
            // onPostExecute later sets the adapter on the internacional field, which now refers to
            // the new view.
            Change();

        }
        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed together with the view so that it does not outlive the window it
        // was shown in.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep the loaded posts across configuration changes
        setRetainInstance(true);

    }
    /**
     * A task that is pending or already finished does not count as running.
     */
    private boolean isTaskRunning() {
        return (destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancellation the task gets onCancelled rather than onPostExecute, so nothing is
        // bound once the fragment is gone.
        if (isTaskRunning()) {
            destTask.cancel(true);
        }

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Taps look up postModelList when they happen, so a position indexes whichever list the field
     * holds then.
     */
    public void Change(){
        adapte = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        internacional.setAdapter(adapte);
        internacional.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // DetailM reads this extra back with Gson into a PostsBean.
                intent.putExtra("postModel",new Gson().toJson(postModel));
                startActivity(intent);
            }
        });

    }



    /**
     * Row adapter showing thumbnail, plain-text title, author and date, with child views cached in
     * a ViewHolder set as the row's tag.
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
            // Only a fresh row is inflated and looked up; a recycled row brings its holder back
            // through getTag.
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

            // The fetch filtered on getThumbnail(), so the full-size image checked here can still
            // be missing for a listed post.
            if (postModelList.get(position).getThumbnail_images().getFull()!=null) {
                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext()).load(imageUrl).into(holder.thumbnail);
            } else {
                // Cancelling any pending load for this recycled ImageView and clearing it stops a
                // previous post's image from arriving on this row.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }
            // Tags and entities in the title become plain text, e.g. "A &amp; B" shows as "A & B".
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

            List<PostModel.PostsBean> s = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // The request is a POST with the single form field type=json.
                RequestBody postdata = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder()
                        .url(Internacional)
                        .post(postdata)
                        .build();
                Response response = client.newCall(request).execute();
                String string = response.body().string();

                // A body that is not a JSON object with a "posts" array throws JSONException,
                // leaving the result null.
                JSONObject parent = new JSONObject(string);

                JSONArray parentArray = parent.getJSONArray("posts");
                Gson gson = new Gson();


                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                // Only posts with a thumbnail are listed
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    // Gson maps each re-serialized element onto PostsBean by field name.
                    PostModel.PostsBean postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);

                    if(postModel.getThumbnail() != null){
                        posts.add(postModel);
                    }
                }
                // With an empty "posts" array the result is an empty list, so no rows and no toast
                // appear.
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
            dialog.dismiss();

            // On failure the list is left without an adapter and a message is shown.
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast is valid because doInBackground returns an ArrayList, and storing the list
            // lets Change() rebind it later without refetching.
            postModelList = (ArrayList<PostModel.PostsBean>) s;

                adapte = new PostAdapter(getActivity(), R.layout.rows, s);
                 internacional.setAdapter(adapte);
            internacional.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Indexing s, the list the adapter displays, keeps each tapped position
                    // aligned with its row.
                    PostModel.PostsBean postModel = s.get(position);
                    Intent intent = new Intent(getActivity(), DetailM.class);
                    intent.putExtra("postModel",new Gson().toJson(postModel));
                    startActivity(intent);
                }
            });


        }
    }




}
