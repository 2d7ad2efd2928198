/*
 * Shows a news list fetched from the URL stored under "NewsAPI" in AppConfig.settings. onCreate
 * raises a loading overlay, then queues an OkHttp call whose callbacks run off the UI thread. A
 * readable body is parsed as a JSON array and handed to a NewsItemsRunnable on the UI thread. A
 * parse error or a network failure posts a FinishActivityRunnable instead. If the URL key cannot
 * be read, the activity finishes before any request is sent.
 */
package com.rensavio.Activities;

import tasks.NewsItemsRunnable;

import listeners.ActivityLinkClickListener;
import listeners.FinishActivityRunnable;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.snapvpn.client.R;

import config.AppConfig;

import utils.ApiRequestFactory;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsListActivity extends AppCompatActivity {
    public ConstraintLayout loadingLayout;

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        final View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new ActivityLinkClickListener(this, 1));

        loadingLayout = findViewById(R.id.loading);
        // The very large Z lifts the overlay above its sibling views so it covers the screen while
        // loading; nothing in this class hides it again.
        ViewCompat.setZ(loadingLayout, 99999.0F);
        loadingLayout.setVisibility(View.VISIBLE);

        try {
            // getString throws JSONException when "NewsAPI" is missing, and that is the only
            // exception the outer catch handles.
            ApiRequestFactory.getHttpClient().newCall(new Request.Builder().url(AppConfig.settings.getString("NewsAPI")).build()).enqueue(new NewsListBackHandler(this) {
                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A null body, a read error or a body that is not a JSON array all land in
                        // the catch below; inside these callbacks `this` is the anonymous
                        // callback, not the activity.
                        JSONArray newsItems = new JSONArray(response.body().string());
                        NewsListActivity.this.runOnUiThread(new NewsItemsRunnable(this, newsItems, 3));

                    } catch (Exception e) {
                        NewsListActivity.this.runOnUiThread(new FinishActivityRunnable(this, 1));
                    }
                }

                @Override
                public final void onFailure(Call call, IOException e) {
                    // Network failure path; it passes 0 where the parse-failure path passes 1.
                    NewsListActivity.this.runOnUiThread(new FinishActivityRunnable(this, 0));

                }
            });

        } catch (JSONException e) {
            finish();
        }
    }
}
