/*
 * Opens ReadNewsActivity for a tapped news row. It passes the post's self link as "Url" and the
 * large image URL, which may be empty, as "Header".
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.rensavio.Activities.NewsListActivity;
import com.rensavio.Activities.ReadNewsActivity;

public final class NewsClickListener implements View.OnClickListener {

    public final NewsAdapter adapter;
    public final String url;
    public final String header;

    @Override
    public final void onClick(View view) {
        // The activity comes from the adapter's listener at click time, so that listener must be
        // set by then.
        NewsListActivity activity = adapter.listener.activity;
        Intent intent = new Intent(activity, ReadNewsActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("Header", header);
        activity.startActivity(intent);
    }

    public NewsClickListener(NewsAdapter adapter, String url, String header) {
        this.adapter = adapter;
        this.url = url;
        this.header = header;
    }
}
