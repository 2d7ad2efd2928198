package listeners;

import com.rensavio.Activities.MainActivity;

import util.PreferenceStore;

import org.json.JSONArray;

/**
 * News response handler. Parse failures are swallowed and a missing response (b) is ignored, so
 * the news check never shows an error.
 */
public final class NewsCallback implements j4.f_2 {
    public final MainActivity activity;

    @Override
    public final void a(j4.y_2 response) {
        try {
            JSONArray array = new JSONArray(response.l.i());
            int c = PreferenceStore.getInt(this.activity, "LAST_NEWS", 0);
            int i = 0;
            while (i < array.length() && array.getJSONObject(i).getInt("id") != c) {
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
    public final void b() {

    }
}
