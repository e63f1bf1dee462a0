/*
 * Loads the curiosidades category feed into a ListView and opens DetailM with the tapped post.
 * onCreateView either starts a FeedTask or, on a retained instance, calls Change() to rebind the
 * posts it kept. The task POSTs to the curiosidad URL in the background, keeps only posts that
 * have a thumbnail, and returns null on a network or JSON error. onPostExecute then swaps in the
 * new list and adapter on the main thread. The retained-instance flag set in onResume is what
 * keeps destTask and postModelList between activity recreations.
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

public class CuriosidadeFragment extends Fragment {

    /**
     * Looked up again in each onCreateView; the task's result binds to whichever view this field
     * holds at completion.
     */
    ListView Curiosidade;
    /**
     * Read directly by FeedTask, since execute() is called with no arguments.
     */
    String curiosidad = "http://news.example/category/curiosidades/?json=1&json_unescaped_unicode=1";
    PostModel objecto;
    Gson gson;
    private CustumAdapter adapte;
    Button caboverde;
    ProgressBar progressBar;
    ListView listview;
    private PostAdapter curiosidade;
    /**
     * Empty until a fetch succeeds; Change() on a retained instance shows whatever this holds,
     * possibly nothing.
     */
    private ArrayList<PostModel.PostsBean> postModelList = new ArrayList<>();
    private ProgressDialog dialog;
    /**
     * A non-null value after a restore means this instance survived and already requested the
     * feed.
     */
    private FeedTask destTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.curiosidade_fragment, container,false);
        Curiosidade = (ListView) view.findViewById(R.id.listCuriosidade);

        // Recreated per view with the current activity. It can be cancelled by the user, and the
        // task dismisses it when the result arrives.
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("Carregando as Curiosidades");




        // A request goes out when there is no saved state or this is a new instance restored from
        // it. Otherwise Change() shows whatever postModelList already holds.
        if(savedInstanceState == null || destTask == null){

            dialog.show();
            destTask = new FeedTask();
            // No URL is passed; doInBackground reads the field instead.
            destTask.execute();

        }else {
            dialog.dismiss();
            // The new ListView gets the kept list. A task still running will bind once more when
            // it completes.
            Change();

        }
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Dismissed with the view so no dialog is left attached after the fragment's layout is
        // gone.
        dialog.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Retention only starts after the first onResume; a recreation before then produces a
        // fresh instance that fetches again.
        this.setRetainInstance(true);
    }

    private boolean isTaskRunning() {
        // PENDING and FINISHED tasks report false, so onDestroy cancels only a task in progress.
        return destTask != null && destTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isTaskRunning()) {
            // After cancel, AsyncTask calls onCancelled rather than onPostExecute, so the result
            // never touches the destroyed fragment.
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
     * Row taps index postModelList, which is the list the adapter shows, so each position matches
     * the post drawn at that row.
     */
    public void Change(){
        curiosidade = new PostAdapter(getActivity(), R.layout.rows, postModelList);
        Curiosidade.setAdapter(curiosidade);
        Curiosidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostModel.PostsBean postModel = postModelList.get(position);
                Intent intent = new Intent(getActivity(), DetailM.class);
                // The selected post is serialized with Gson and sent under the key "postModel".
                intent.putExtra("postModel", new Gson().toJson(postModel));
                startActivity(intent);
            }
        });
    }


        /**
         * Adapter over the posts with a cached ViewHolder per row view, so child lookups happen
         * only when a row is first inflated.
         */
        public class PostAdapter extends ArrayAdapter {

            private LayoutInflater inflater;
            private List<PostModel.PostsBean> postModelList;
            private int resource;

        public PostAdapter(Context context, int resource, List<PostModel.PostsBean> objects) {
            super(context, resource, objects);
            this.postModelList = objects;
            this.resource = resource;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a missing recycled view causes inflation; otherwise the holder stored as the
            // tag is reused.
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

            // A post without a full-size image makes no image request for its row.
            if(postModelList.get(position).getThumbnail_images().getFull()!= null) {
                String imageUrl = postModelList.get(position).getThumbnail_images().getFull().getUrl();
                Picasso.with(getContext())
                        .load(imageUrl)
                        .into(holder.thumbnail);

            } else {
                // Clears a recycled row so a pending load or the picture of a previous post
                // doesn't show here.
                Picasso.with(getContext()).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }
            // The HTML title is rendered to plain text, which drops tags and decodes entities.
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

    public class FeedTask extends AsyncTask<String, URL, List<PostModel.PostsBean>> {


        @Override
        protected List<PostModel.PostsBean> doInBackground(String... strings) {
            // Null is returned if an IOException or JSONException escapes the block below;
            // onPostExecute shows a toast in that case.
            List<PostModel.PostsBean> listItems = null;
            try {

                OkHttpClient client = new OkHttpClient();

                // Besides the URL's query flags, the POST body sends the form field type=json.
                RequestBody postdata = new FormBody.Builder().add("type", "json").build();

                Request request = new Request.Builder().url(curiosidad).post(postdata).build();

                Response response = client.newCall(request).execute();
                // The complete response body is buffered as one string.
                String result = response.body().string();

                JSONObject parentObject = new JSONObject(result);
                // A body without a "posts" array throws JSONException here, giving the null
                // result.
                JSONArray parentArray = parentObject.getJSONArray("posts");

                Gson gson;
                gson = new Gson();

                ArrayList<PostModel.PostsBean> posts = new ArrayList<>();
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    // Each array element is turned back into text and mapped by Gson onto
                    // PostsBean.
                    PostModel.PostsBean postModel = gson.fromJson(finalObject.toString(), PostModel.PostsBean.class);

                    // Filtering shrinks the list. For example, a feed of 8 posts with 2 lacking a
                    // thumbnail gives 6 rows, and positions refer to those 6.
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
            // The dialog is dismissed on both outcomes, before the null check.
            dialog.dismiss();
            if (s == null) {
                Toast.makeText(getActivity(), "Not able to fetch data from server, please check url.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The posts become the fragment's postModelList here, on the main thread.
            postModelList = (ArrayList<PostModel.PostsBean>) s;
            curiosidade = new PostAdapter(getActivity(), R.layout.rows, s);
            Curiosidade.setAdapter(curiosidade);

            // The listener captures s, the same list assigned to postModelList above.
            Curiosidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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
