/*
 * Keeps one OkHttp client for every caller and builds the form-encoded login POST against the
 * app's api_url resource. It also opens links whose URLs come from the settings JSON in AppConfig.
 * Everything is static, and androidId must be set before a login request is built for it to be
 * sent.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rensavio.MyVPNApplication;
import com.snapvpn.client.R;

import config.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The shared HTTP client, the login request and the links kept in AppConfig.settings.
 */
public final class ApiRequestFactory {
    /**
     * Stays null until it is assigned; a null id is sent as an empty device field.
     */
    public static String androidId;

    /**
     * Connect and read each give up after 10 seconds, so a call to a server that never answers
     * fails within that time.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getHttpClient() {
        return client;
    }

    public static Request buildLoginRequest(String user, String password) {
        FormBody body = new FormBody.Builder()
                .add("username", user)
                .add("password", password)
                .add("device", androidId == null ? "" : androidId)
                .build();
        // Only builds the request; the caller sends it, for example through getHttpClient().
        return new Request.Builder()
                .url(MyVPNApplication.appContext.getString(R.string.api_url) + "login")
                .post(body)
                .build();
    }

    // Opens the URL stored under key in the settings. Nothing happens when there is none.
    public static void openUrl(Context context, String key) {
        if (AppConfig.settings == null) return;
        String url = AppConfig.settings.optString(key);
        if (url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
