package listeners;

import com.rensavio.Activities.MainActivity;

import utils.PreferenceStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * News response handler. Parse failures are swallowed and a missing response (onFailure) is ignored, so
 * the news check never shows an error.
 */
public final class NewsCallback implements Callback {
    public final MainActivity activity;

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray array = new JSONArray(response.body().string());
            int lastNews = PreferenceStore.getInt(this.activity, "LAST_NEWS", 0);
            int i = 0;
            while (i < array.length() && array.getJSONObject(i).getInt("id") != lastNews) {
                i++;
            }
            this.activity.runOnUiThread(EmptyRunnable.instance);
        } catch (Exception exception) {

        }
    }

    public NewsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {

    }
}
