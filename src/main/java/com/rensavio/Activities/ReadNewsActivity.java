/*
 * Wraps its context through ViewPump, then loads the header image with Picasso or hides the image
 * view. It requests the post JSON asynchronously on the shared OkHttp client from
 * ApiRequestFactory. The reply is read on OkHttp's worker thread, and the title and content
 * strings from its rendered fields go to showPost on the UI thread, which renders them as HTML.
 * Every error path, from a bad URL to a non-200 status or a missing key, ends in finish on the UI
 * thread.
 */
package com.rensavio.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.snapvpn.client.R;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import listeners.NavigationClickListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApiRequestFactory;

/**
 * Shows one news post. The extra "Url" is the post's JSON link, "Header" its large image URL or "".
 * A failed or unreadable reply closes the screen.
 */
public class ReadNewsActivity extends AppCompatActivity {
    public TextView titleText, contentText;

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_news);

        findViewById(R.id.btnBack).setOnClickListener(new NavigationClickListener(this, 3));
        titleText = findViewById(R.id.txtNewsTitle);
        contentText = findViewById(R.id.txtNewsContent);

        ImageView imgHeader = findViewById(R.id.imgHeader);
        String header = getIntent().getStringExtra("Header");
        // A null or empty Header collapses the image view with GONE, so it takes no space.
        if (header != null && !header.isEmpty()) {
            Picasso.get().load(header).placeholder(R.drawable.placeholder).into(imgHeader);
        } else {
            imgHeader.setVisibility(View.GONE);
        }

        try {
            // Builder.url throws here, before any network call, so the outer catch runs
            // synchronously inside onCreate.
            Request request = new Request.Builder().url(getIntent().getStringExtra("Url")).build();
            ApiRequestFactory.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A non-200 status is thrown as an IOException so that it takes the same
                        // finish path as bad JSON.
                        if (response.code() != 200) throw new IOException("HTTP " + response.code());
                        JSONObject post = new JSONObject(response.body().string());
                        final String title = post.getJSONObject("title").getString("rendered");
                        final String content = post.getJSONObject("content").getString("rendered");
                        // OkHttp calls back off the main thread, so view updates go through
                        // runOnUiThread; title and content are final so the lambda can capture
                        // them.
                        runOnUiThread(() -> showPost(title, content));
                    } catch (Exception e) {
                        runOnUiThread(ReadNewsActivity.this::finish);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(ReadNewsActivity.this::finish);
                }
            });
        } catch (Exception e) {
            // A missing or malformed Url
            finish();
        }
    }

    public final void showPost(String title, String content) {
        // The two-argument Html.fromHtml exists from API level 24; compact mode separates block
        // elements with single line breaks.
        titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
    }
}
