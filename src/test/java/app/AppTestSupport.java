/*
 * Test helpers shared across the suite. One account server starts lazily and lives for the whole
 * run. hostServices builds the VPN services and wires them into bindService. signedInMain fills
 * the globals and preferences a login would, then opens the main screen. await, next and texts
 * drive the main looper and read the screen, so callers must run on the test thread.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import accountserver.AccountServer;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import config.AppConfig;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and StartApp: the account server stand-in on the app's api_url port, the host's services, and waiting. */
public final class AppTestSupport {
    /**
     * One instance per JVM; stopServer clears it so the next server() call starts a fresh one.
     */
    private static AccountServer server;

    public static synchronized AccountServer server() {
        // The synchronized null check makes concurrent callers share one server instead of both
        // trying port 8089.
        if (server == null) server = AccountServer.start(8089, new File("stubs/server-data"));
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Plays the system's part: the app's native library folder is the build's target/native (as the installer sets it),
     * and the app's bindService calls get the binders of the service instances built here.
     */
    public static Map<Class<?>, Service> hostServices() {
        Application application = RuntimeEnvironment.getApplication();
        application.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        Map<Class<?>, Service> services = new HashMap<>();
        List<Class<? extends Service>> classes = Arrays.asList(ProxyVPNService.class, DigitalResistanceService.class,
                OpenVPNService.class, org.strongswan.android.logic.VpnStateService.class, app.openconnect.core.OpenVpnService.class);
        for (Class<? extends Service> c : classes) {
            Intent i = new Intent(application, c);
            // Bindings are registered per intent, so this service's intent carries the
            // START_SERVICE action for the app's bind intent to match it.
            if (c == OpenVPNService.class) i.setAction(OpenVPNService.START_SERVICE);
            Service s = Robolectric.buildService(c, i).create().get();
            services.put(c, s);
            // Each service is created once, and its binder is what every later bind to that intent
            // receives, so the instance a test holds is the one the app talks to.
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), s.onBind(i));
        }
        return services;
    }

    /** Signed in as the login reply leaves it (the stored service picked), then the main screen. */
    public static MainActivity signedInMain(JSONObject services, String service) throws JSONException {
        Application application = RuntimeEnvironment.getApplication();
        AppConfig.settings = new JSONObject().put("AppVersion", "102");
        AppConfig.startupData = new JSONObject().put("Devices", 1);
        AppConfig.services = services;
        AppConfig.selectedService = service;
        // -1 matches no server id, so the main screen falls back to the service's first server.
        AppConfig.selectedCountryId = -1;
        PreferenceStore.putString(application, "USERNAME", "t3user");
        PreferenceStore.putString(application, "PASSWORD", "t3pass");
        PreferenceStore.putString(application, "LAST_SERVICE", service);
        // setup() runs create, start and resume, so the screen is visible and its startup dialogs
        // are already shown when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; background replies post to it. */
    public static void await(BooleanSupplier condition) {
        // Ten-second limit; the 20 ms sleep gives background threads time to post work between
        // looper passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start another one and starts that one. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        // The array lets the lambda hand the intent out; getNextStartedActivity also removes it
        // from the queue, so each start is seen only once.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The target class comes from the intent's component name, so the intent must be
            // explicit.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden views and everything under them are skipped; texts come out in depth-first layout
        // order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
