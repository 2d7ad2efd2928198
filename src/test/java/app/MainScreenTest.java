/*
 * Checks the main screen and its pickers against a fixed config: settings from settings.json with
 * the account server's URL filled in, and two services with two servers each. store sets the
 * remembered choice before the screen is built. Each test then reads labels, dialogs, started
 * intents or the preference file. Signal icons depend on real loopback sockets, one listening and
 * one closed.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavio.Activities.*;
import com.snapvpn.client.R;

import config.AppConfig;
import utils.PreferenceStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServerSocket open;

    @Before
    public void setUp() throws Exception {
        open = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Opened and closed at once so its port refuses connections, which gives the Netherlands
        // server no signal.
        ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        s.close();
        String settings = new String(Files.readAllBytes(Paths.get("stubs/server-data/settings.json")), "UTF-8");
        // The settings text has a {base} placeholder; replacing it makes every link point at the
        // running account server.
        AppConfig.settings = new JSONObject(settings.replace("{base}", server().baseUrl()));
        AppConfig.startupData = new JSONObject("{\"Devices\":1,\"ExpireAt\":30}");
        // The cisco servers get the listening and the closed port. Berlin's flag is upper-case
        // "DE", and the label test still expects a flag drawable for it.
        AppConfig.services = new JSONObject()
                .put("cisco", new JSONArray().put(srv(1, "127.0.0.1:" + open.getLocalPort(), "de", "Germany")).put(srv(2, "127.0.0.1:" + s.getLocalPort(), "nl", "Netherlands")))
                .put("ikev2", new JSONArray().put(srv(3, "127.0.0.1:1", "nl", "Holland")).put(srv(4, "127.0.0.1:1", "DE", "Berlin")));
        // Cleared so that every test starts with no choice unless it calls store.
        AppConfig.selectedService = null;
        AppConfig.selectedCountryId = -1;
        AppTestSupport.hostServices();
    }

    @After
    public void tearDown() throws Exception { open.close(); }

    private static JSONObject srv(int id, String address, String flag, String name) throws Exception {
        return new JSONObject().put("id", id).put("Address", address).put("Flag", flag).put("ServerName", name);
    }

    private static MainActivity main() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    private static String label(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static View row(RecyclerView rc, int i) {
        // Idling first lets the RecyclerView bind its rows; until then the holder lookup returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return rc.findViewHolderForAdapterPosition(i).itemView;
    }

    private static boolean checked(View row, int id) { return ((RadioButton) row.findViewById(id)).isChecked(); }

    private static int signal(View row) {
        // Compares by the resource id the icon was created from, such as R.drawable.full or
        // R.drawable.no_signal.
        return shadowOf(((ImageView) row.findViewById(R.id.img_signal)).getDrawable()).getCreatedFromResId();
    }

    /** Robolectric draws no frames: draw some, as the screen would while the drawer slides. */
    private static void frames(Activity a) {
        // 40 passes of 20 ms give the drawer 800 ms of drawn frames to finish sliding.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(c);
        }
    }

    private void store(String service, int countryId) {
        AppConfig.selectedService = service;
        PreferenceStore.putString(app, "LAST_SERVICE", service);
        // The server id goes only into AppConfig, not into LAST_COUNTRY_ID, so the tests see what
        // the screen itself writes there.
        AppConfig.selectedCountryId = countryId;
    }

    @Test
    public void labelsShowStoredServiceServerAndFlag() {
        store("ikev2", 4);
        MainActivity a = main();
        assertEquals("ikev2", label(a, R.id.txtSelectedService));
        assertEquals("Berlin", label(a, R.id.txtSelectedCountry));
        assertNotNull(((ImageView) a.findViewById(R.id.imgServerIcon)).getDrawable());
    }

    @Test
    public void labelsFallBackToDefaultsWhenStoredOnesAreGone() {
        store("gone", 4);
        // An unknown service falls back to the first service and its first server, and that
        // fallback is written back to LAST_SERVICE.
        MainActivity a = main();
        assertEquals("cisco", label(a, R.id.txtSelectedService));
        assertEquals("Germany", label(a, R.id.txtSelectedCountry));
        assertEquals("cisco", PreferenceStore.getString(app, "LAST_SERVICE", ""));
        // Id 1 belongs to a cisco server, so under ikev2 it matches nothing. The first ikev2
        // server, id 3 Holland, is chosen and stored instead.
        store("ikev2", 1);
        assertEquals("Holland", label(main(), R.id.txtSelectedCountry));
        assertEquals(3, PreferenceStore.getInt(app, "LAST_COUNTRY_ID", -1));
    }

    @Test
    public void updateDialogOpensAppUrlAndIsNotCancellableWhenForced() throws Exception {
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once AppVersion is set to 103, the next screen shows an update dialog; ForceUpdate
        // decides whether it can be cancelled.
        AppConfig.settings.put("AppVersion", "103").put("ForceUpdate", "false");
        main();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        AppConfig.settings.put("ForceUpdate", "true");
        MainActivity a = main();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(d).isCancelable());
        // Tapping the action of the forced dialog opens the download link and closes the screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server().baseUrl() + "pages/download", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageDialogShowsOncePerVersionAndOpensMessageUrl() throws Exception {
        AppConfig.settings.put("ShowMessage", "true").put("MessageVersion", "2");
        MainActivity a = main();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server().baseUrl() + "pages/message", shadowOf(a).getNextStartedActivity().getDataString());
        main();
        // No new dialog for a version already shown: the latest dialog is still the first one.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        AppConfig.settings.put("MessageVersion", "3");
        main();
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serviceSheetMarksCurrentAndPickStoresItAndUpdatesLabels() {
        // Server id 2 is the second cisco server. The sheet lists services, so its first row,
        // cisco, is the checked one.
        store("cisco", 2);
        MainActivity a = main();
        a.findViewById(R.id.ly_services).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rc = sheet.findViewById(R.id.rcServices);
        assertEquals(2, rc.getAdapter().getItemCount());
        assertTrue(checked(row(rc, 0), R.id.rdButton));
        assertFalse(checked(row(rc, 1), R.id.rdButton));
        // Picking ikev2 goes through ServicePickHandler, which clears the server, so the label
        // shows the first ikev2 server, Holland.
        row(rc, 1).performClick();
        await(() -> !sheet.isShowing());
        assertEquals("ikev2", PreferenceStore.getString(app, "LAST_SERVICE", ""));
        assertEquals("ikev2", label(a, R.id.txtSelectedService));
        assertEquals("Holland", label(a, R.id.txtSelectedCountry));
    }

    @Test
    public void serverSheetMarksSelectedShowsSignalsAndPickUpdatesLabels() {
        store("cisco", 1);
        MainActivity a = main();
        a.findViewById(R.id.ly_servers).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rc = sheet.findViewById(R.id.rc_countries);
        // Signal checks finish asynchronously. Row 1 points at the closed port and row 0 at the
        // listening one.
        await(() -> signal(row(rc, 1)) == R.drawable.no_signal);
        assertEquals(R.drawable.full, signal(row(rc, 0)));
        assertTrue(checked(row(rc, 0), R.id.rd_checked));
        assertFalse(checked(row(rc, 1), R.id.rd_checked));
        // ServerPickHandler stores the picked id 2 and closes the sheet.
        row(rc, 1).performClick();
        await(() -> !sheet.isShowing());
        assertEquals("Netherlands", label(a, R.id.txtSelectedCountry));
        assertEquals(2, PreferenceStore.getInt(app, "LAST_COUNTRY_ID", -1));
    }

    @Test
    public void selectServiceScreenPickReturnsOkAndMainRefreshes() {
        store("cisco", 1);
        MainActivity a = main();
        SelectServiceActivity s = Robolectric.buildActivity(SelectServiceActivity.class).setup().get();
        RecyclerView rc = s.findViewById(R.id.rc_services);
        assertTrue(checked(row(rc, 0), R.id.rdButton));
        row(rc, 1).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The result is handed to the main screen directly, with the request code the test uses
        // for the service screen.
        a.onActivityResult(24576, Activity.RESULT_OK, null);
        assertEquals("ikev2", label(a, R.id.txtSelectedService));
        assertEquals("Holland", label(a, R.id.txtSelectedCountry));
    }

    @Test
    public void selectCountryScreenPickReturnsOkAndMainRefreshes() {
        store("ikev2", 3);
        MainActivity a = main();
        // Threads alive before the country screen opens, so its pool threads can be told apart
        // later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SelectCountryActivity s = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        RecyclerView rc = s.findViewById(R.id.rc_countries);
        // Rows follow the order of the ikev2 list: Holland at 0, Berlin at 1.
        assertEquals("Berlin", ((TextView) row(rc, 1).findViewById(R.id.txtCountryName)).getText().toString());
        assertTrue(checked(row(rc, 0), R.id.rd_checked));
        row(rc, 1).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        a.onActivityResult(20480, Activity.RESULT_OK, null);
        assertEquals("Berlin", label(a, R.id.txtSelectedCountry));
        // the screen's signal checks leave no threads behind
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void menuButtonOpensDrawerAndBackClosesIt() {
        MainActivity a = main();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.btnMenu).performClick();
        frames(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes the drawer; the activity keeps running.
        a.onBackPressed();
        frames(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
    }

    @Test
    public void drawerItemsAndProfileIconOpenTheirTargets() {
        MainActivity a = main();
        String[][] links = {{"tos", "TosUrl"}, {"policy", "PolicyUrl"}, {"website", "WebsiteUrl"}, {"recharge", "ShopUrl"},
                {"change_password", "ChangePasswordUrl"}, {"ticket", "TicketUrl"}};
        for (String[] l : links) {
            // Each drawer item's id is looked up by name, nav_ plus the key, and the item must
            // open the URL under the paired settings key.
            a.findViewById(a.getResources().getIdentifier("nav_" + l[0], "id", a.getPackageName())).performClick();
            assertEquals(AppConfig.settings.optString(l[1]), shadowOf(a).getNextStartedActivity().getDataString());
        }
        // These items open screens of the app instead of links, and are matched by class name.
        int[] ids = {R.id.nav_news, R.id.nav_customer_support, R.id.nav_perapp, R.id.imgProfile};
        Class<?>[] screens = {NewsListActivity.class, ContactUsActivity.class, PerAppActivity.class, ProfileActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
