/*
 * Binds each element of a JSON array of posts to a row that shows a date, a title and a thumbnail
 * loaded through Picasso. For each position it reads title.rendered, the first ten characters of
 * date, the first _links.self href and the large featured image URL. The last two are handed to a
 * NewsClickListener for that row. The listener field is read only when a row is tapped.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.snapvpn.client.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.rensavio.Activities.NewsListBackHandler;
import com.squareup.picasso.Picasso;

public final class NewsAdapter extends RecyclerView.Adapter {
    public JSONArray news;
    public NewsListBackHandler listener;

    public NewsAdapter(JSONArray news) {
        this.news = news;
    }

    @Override
    public final int getItemCount() {

        return news.length();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NewsViewHolder holder = (NewsViewHolder) viewHolder;


        try {
            JSONObject newsItem = news.getJSONObject(position);
            // The title text is nested one level down, under title.rendered.
            String title = newsItem.getJSONObject("title").getString("rendered");
            // Each level is checked so an item without media gets the placeholder. A missing
            // deeper key, such as no thumbnail size, gives the placeholder too.
            if (newsItem.has("_embedded") &&
                    newsItem.getJSONObject("_embedded").has("wp:featuredmedia") &&
                    newsItem.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").length() > 0) {
                try {
                    String imageUrl = newsItem.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("thumbnail").getString("source_url");

                    // The placeholder shows while the image loads and also when the load fails.
                    Picasso.get().load(imageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.imageView, null);
                } catch (Exception e) {
                    holder.imageView.setImageResource(R.drawable.placeholder);
                }
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

            // Keeps the first ten characters, which is the year-month-day prefix of an ISO-8601
            // timestamp. A shorter string throws here, and the rest of this bind is skipped.
            String date = newsItem.getString("date").substring(0, 10);
            String self = newsItem.getJSONObject("_links").getJSONArray("self").getJSONObject(0).getString("href");
            // Stays empty when there is no large image, so the reader receives an empty "Header"
            // extra rather than no extra.
            String header = "";
            try {
                header = newsItem.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("large").getString("source_url");
            } catch (Exception e) {

            }


            holder.dateView.setText(date);
            holder.titleView.setText(title);

            holder.itemView.setOnClickListener(new NewsClickListener(this, self, header));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.news_row, viewGroup, false);

        return new NewsViewHolder(view);
    }

    public final class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView titleView;
        public ImageView imageView;

        public NewsViewHolder(View view) {
            super(view);

            dateView = view.findViewById(R.id.txtPublishTime);
            titleView = view.findViewById(R.id.txtTitle);
            imageView = view.findViewById(R.id.imgFeatured);
        }
    }
}
