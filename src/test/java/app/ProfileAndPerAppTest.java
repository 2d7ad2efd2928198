/*
 * Robolectric tests for the profile screen, the contact screen and the per-app screen. setUp loads
 * the sample settings file with its {base} placeholder replaced, fills startupData with account
 * fields, and stores a username in PreferenceStore; each screen reads these when it is built. The
 * per-app tests install fake packages through the shadow package manager and open the screen. They
 * then read every row as "label=checked" and compare the checked state with the exclusion set that
 * PreferenceStore persists, so a second screen instance shows what the first one saved.
 */
package app;

import static app.AppTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavio.Activities.ContactUsActivity;
import com.rensavio.Activities.PerAppActivity;
import com.rensavio.Activities.ProfileActivity;
import com.snapvpn.client.R;

import config.AppConfig;
import utils.PreferenceStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndPerAppTest {
    /**
     * This application context is shared by the preference store, the shadow package manager and
     * the activities, so all of them see the same data.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("stubs/server-data/settings.json")), "UTF-8");
        // Replacing {base} makes every link in the settings start with the same base, which is why
        // the renew button opens that base plus pages/shop.
        AppConfig.settings = new JSONObject(settings.replace("{base}", "http://127.0.0.1:8089/"));
        // Each startupData value maps to one profile field: ExpireAt 30 gives "30" remaining days,
        // and Devices 3 gives "3 devices are connected".
        AppConfig.startupData = new JSONObject().put("Devices", 3).put("ExpireAt", 30).put("GroupName", "Gold")
                .put("FirstLogin", "2026-01-02").put("ExpiryDate", "2027-01-15");
        PreferenceStore.putString(app, "USERNAME", "t2pat");
    }

    private static <T extends Activity> T start(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Returns the data URI of the most recently started activity; it throws if the screen started
     * nothing.
     */
    private static String opened(Activity a) { return shadowOf(a).getNextStartedActivity().getDataString(); }

    @Test
    public void profileShowsTheAccountRenewOpensShopAndBackReturns() {
        ProfileActivity a = start(ProfileActivity.class);
        assertEquals("30", text(a, R.id.txtRemainingDays));
        assertEquals("t2pat", text(a, R.id.txtUsername));
        assertEquals("t2pat", text(a, R.id.txtUsername2));
        assertEquals("Gold", text(a, R.id.txtAccountGroup));
        assertEquals("2026-01-02", text(a, R.id.txtFirstLogin));
        assertEquals("2027-01-15", text(a, R.id.txtExpiryDate));
        assertEquals("3 devices are connected", text(a, R.id.txtConnectedDEvices));
        a.findViewById(R.id.button2).performClick();
        assertEquals("http://127.0.0.1:8089/pages/shop", opened(a));
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileWithoutGroupLeavesTheLaterFieldsAsLaidOut() {
        // With GroupName gone, first login and expiry stay empty even though startupData still
        // holds them, so the screen fills nothing after the missing group. With Devices gone, the
        // device line falls back to 1.
        AppConfig.startupData.remove("GroupName");
        AppConfig.startupData.remove("Devices");
        ProfileActivity a = start(ProfileActivity.class);
        assertEquals("30", text(a, R.id.txtRemainingDays));
        assertEquals("", text(a, R.id.txtFirstLogin));
        assertEquals("", text(a, R.id.txtExpiryDate));
        assertEquals("1 devices are connected", text(a, R.id.txtConnectedDEvices));
    }

    @Test
    public void contactButtonsOpenTheirUrlsAndBackReturns() {
        ContactUsActivity a = start(ContactUsActivity.class);
        // ids and keys pair up by index: clicking ids[i] must open the URL stored under keys[i].
        int[] ids = {R.id.telegram_support, R.id.whatsapp_support, R.id.facebook_channel, R.id.twitter_channel, R.id.instagram_channel, R.id.telegram_channel};
        String[] keys = {"TelegramSupport", "WhatsappSupport", "FacebookChannel", "TwitterChannel", "InstagramChannel", "TelegramChannel"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // The key is the assertion message, so a failure names the button that opened the
            // wrong URL.
            assertEquals(keys[i], AppConfig.settings.optString(keys[i]), opened(a));
        }
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * The package is registered with a nonLocalizedLabel, so the package manager returns the plain
     * label without needing a resource.
     */
    private void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "1.0";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static PerAppActivity perApp() {
        PerAppActivity a = start(PerAppActivity.class);
        // The apps load asynchronously; a non-null adapter means loading has ended, and by then
        // the progress dialog must already be closed.
        await(() -> a.adapter != null);
        assertFalse(a.progressDialog.isShowing());
        return a;
    }

    /** Each listed app's name, and whether its box is checked. */
    private static List<String> rows(PerAppActivity a) {
        // Idling the main looper lets layout and binding finish first;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // loop would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        RecyclerView rc = a.appsRecycler;
        for (int i = 0; i < rc.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rc.findViewHolderForAdapterPosition(i);
            out.add(((TextView) h.itemView.findViewById(R.id.txtAppName)).getText() + "=" + ((CheckBox) h.itemView.findViewById(R.id.chkApp)).isChecked());
        }
        return out;
    }

    @Test
    public void perAppListsAppsAndAnUncheckedAppStaysExcluded() {
        install("com.example.t2beta", "Beta");
        install("com.example.t2alpha", "Alpha");
        PerAppActivity a = perApp();
        // Rows are sorted by label: Beta was installed first, yet Alpha comes first. With an empty
        // exclusion set every app starts checked.
        assertEquals(Arrays.asList("Alpha=true", "Beta=true"), rows(a));
        // Position 1 is Beta; unchecking it adds only its package name to the exclusion set.
        a.appsRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chkApp).performClick();
        assertEquals(new HashSet<>(Arrays.asList("com.example.t2beta")), PreferenceStore.getExcludedApps(app));
        // A fresh screen shows the saved exclusion, so the setting lives in preferences rather
        // than in the first activity.
        assertEquals(Arrays.asList("Alpha=true", "Beta=false"), rows(perApp()));
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void uncheckAllExcludesEveryListedAppAndCheckAllIncludesThem() {
        install("com.example.t2alpha", "Alpha");
        install("com.example.t2beta", "Beta");
        PerAppActivity a = perApp();
        // Uncheck-all writes every listed package to the exclusion set, and check-all empties it
        // again.
        shadowOf(a).clickMenuItem(R.id.nav_uncheckall);
        assertEquals(Arrays.asList("Alpha=false", "Beta=false"), rows(a));
        assertEquals(new HashSet<>(Arrays.asList("com.example.t2alpha", "com.example.t2beta")), PreferenceStore.getExcludedApps(app));
        shadowOf(a).clickMenuItem(R.id.nav_checkall);
        assertEquals(Arrays.asList("Alpha=true", "Beta=true"), rows(a));
        assertTrue(PreferenceStore.getExcludedApps(app).isEmpty());
    }
}
