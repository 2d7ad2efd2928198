package com.rensavio.Activities;

import a0.NewsItemsRunnable;

import listeners.ActivityLinkClickListener;
import listeners.FinishActivityRunnable;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.snapvpn.client.R;

import e4.AppConfig;

import f3.ApiRequestFactory;

import i0.a0_2;

import j3.LocaleContextWrapper;

import j4.f_2;
import j4.x;
import j4.y_2;

import org.json.JSONArray;
import org.json.JSONException;

import n4.e_2;

/**
 * Screen that fetches the news list from the "NewsAPI" URL in AppConfig and passes the parsed
 * array to the UI thread.
 */
public class NewsListActivity extends AppCompatActivity {
    public ConstraintLayout loadingLayout;

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(LocaleContextWrapper.a(base));
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        final View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new ActivityLinkClickListener(this, 1));

        loadingLayout = (ConstraintLayout) findViewById(R.id.loading);
        a0_2.i_2.x(loadingLayout, 99999.0F);
        // The loading overlay is shown before the request is sent, so it covers the screen while
        // the request is in flight.
        loadingLayout.setVisibility(View.VISIBLE);

        try {
            ((e_2) ApiRequestFactory.c().a(new x.a_2().e(AppConfig.p.getString("NewsAPI")).a())).e(new f_2() {
                @Override
                public final void a(y_2 response) {
                    try {
                        // A body that is not a JSON array lands in the catch below and finishes
                        // the screen instead of showing a list.
                        JSONArray newsItems = new JSONArray(response.l.i());
                        NewsListActivity.this.runOnUiThread(new NewsItemsRunnable(this, newsItems, 3));

                    } catch (Exception e) {
                        NewsListActivity.this.runOnUiThread(new FinishActivityRunnable(this, 1));
                    }
                }

                @Override
                public final void b() {
                    // A failed request also closes the screen, posted to the UI thread like the
                    // success path.
                    NewsListActivity.this.runOnUiThread(new FinishActivityRunnable(this, 0));

                }
            });

        } catch (JSONException e) {
            // The only checked JSONException here comes from looking up "NewsAPI"; the screen
            // closes without sending any request.
            finish();
        }
    }
}
