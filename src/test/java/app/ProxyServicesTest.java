/*
 * Drives each proxy-type service from the main screen through to a real native process. A test
 * signs in with the sample services, taps connect and answers the VPN consent request. It then
 * passes the service start the app recorded to the hosted instance's onStartCommand, because
 * Robolectric records service starts without running them. Assertions cover the config file
 * written to the files folder, the pid file of the launched program and that process's liveness,
 * and the connected screen. tearDown stops any leftover process through the services' own stop
 * methods.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.next;
import static app.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rensavio.Activities.ConnectedActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;
import com.snapvpn.client.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import utils.PreferenceStore;

/** Issue 6: socks5, stunnel and snappro from the main screen, and the connected screen reached through them. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServicesTest {
    /**
     * In the missing-program test this empty folder stands in as the native library folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Maps each service class to its hosted instance; connect, the assertions and tearDown all
     * look instances up here.
     */
    private Map<Class<?>, Service> services;

    /** The app's bindings get these service instances; its native library folder holds the proxy programs. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        services = AppTestSupport.hostServices();
    }

    /** Whatever a failed test left running goes through the app's own disconnect path. */
    @After
    public void tearDown() {
        ((ProxyVPNService) services.get(ProxyVPNService.class)).killProcesses();
        ((DigitalResistanceService) services.get(DigitalResistanceService.class)).stopProcesses();
    }

    /** Signed in with the sample services, the first server of the service chosen. */
    private MainActivity main(String service) throws Exception {
        // Signs in using services read from the sample services file, with the given service
        // selected.
        return AppTestSupport.signedInMain(new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data/services.json").toPath()))), service);
    }

    /** The pid that the proxy program wrote to its pid file, once that process runs. */
    private long running(String pidFile) {
        // The one-element array lets the lambda write the pid. A missing or half-written file
        // throws and counts as "not yet", and the loop stops only once the parsed pid belongs to a
        // live process.
        long[] pid = {0};
        await(() -> {
            try {
                pid[0] = Long.parseLong(file(pidFile).trim());
            } catch (Exception notYet) {
                return false;
            }
            return alive(pid[0]);
        });
        return pid[0];
    }

    private static boolean alive(long pid) {
        // ProcessHandle.of is empty when no such process exists, and that counts as not alive.
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    /** The connect button with VPN consent; the service gets the start the app asked for. */
    private <T extends Service> T connect(MainActivity m, Class<T> cls) {
        m.findViewById(R.id.btnConnect).performClick();
        // The first started activity is the VPN consent request; answering it with RESULT_OK lets
        // the connection proceed.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Connecting", m.statusText.getText().toString());
        Intent start = null;
        // Of all recorded service starts, the last one carrying MODE_KEY is the connect request.
        // start stays null if there is none.
        for (Intent i : shadowOf(app).getAllStartedServices()) if (i.hasExtra("MODE_KEY")) start = i;
        T s = cls.cast(services.get(cls));
        // startId 1 stands in for the system's first delivery.
        s.onStartCommand(start, 0, 1);
        return s;
    }

    private String file(String name) throws Exception {
        // The services write their config and pid files into the app's files folder.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    private static void assertContains(String text, String... parts) {
        // The whole text serves as the failure message, so a missing part shows what was actually
        // written.
        for (String p : parts) assertTrue(text, text.contains(p));
    }

    private static void assertLeftFor(ConnectedActivity c) {
        // Leaving the connected screen starts the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void socks5StartsTheProxyAndTheConnectedScreenOffersTelegram() throws Exception {
        MainActivity m = main("socks5");
        DigitalResistanceService s = connect(m, DigitalResistanceService.class);
        assertContains(file("ssr-telegram.conf"), "\"server\": \"127.0.0.1\"", "\"server_port\": 9388", "\"password\": \"example\"",
                "\"method\":\"aes-256-cfb\"", "\"protocol\": \"origin\"", "\"obfs\": \"plain\"");
        // The first log line under the DigitalResistance tag holds the command line: libssr.so
        // from the native library folder, with -c pointing at the config just written.
        assertContains(ShadowLog.getLogsForTag("DigitalResistance").get(0).msg,
                app.getApplicationInfo().nativeLibraryDir + "/libssr.so", "-c " + app.getFilesDir() + "/ssr-telegram.conf");
        long pid = running("ssr-telegram.pid");
        // While running, the foreground notification's first action offers proxy configuration.
        assertEquals("Configure Proxy", shadowOf(s).getLastForegroundNotification().actions[0].title.toString());

        ConnectedActivity c = (ConnectedActivity) next(m);
        assertContains(texts(c).toString(), "socks5", "Germany");
        assertFalse(c.isFinishing());
        // The connected screen opens a dialog at once; its positive button opens a proxy link for
        // the local port, once the looper has run what the click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Configure Proxy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://t.me/socks?server=127.0.0.1&port=8001", shadowOf(c).getNextStartedActivity().getDataString());
        // On the connected screen this button disconnects, and the native process must then exit.
        c.findViewById(R.id.btnConnect).performClick();
        assertLeftFor(c);
        await(() -> !alive(pid));
    }

    @Test
    public void stunnelRunsWithTheStoredCredentialsAndTheDisconnectButtonStopsIt() throws Exception {
        MainActivity m = main("stunnel");
        ProxyVPNService s = connect(m, ProxyVPNService.class);
        // The stunnel config carries the stored protocol credentials alongside the server address.
        assertContains(file("stunnel-telegram.conf"), "connect = 127.0.0.1:9441", "protocolUsername = t3user", "protocolPassword = t3pass");
        long pid = running("stunnel-telegram.pid");

        ConnectedActivity c = (ConnectedActivity) next(m);
        c.findViewById(R.id.btnConnect).performClick();
        // Disconnecting clears the connected flag, and the service stops itself.
        assertFalse(s.connected);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertLeftFor(c);
        await(() -> !alive(pid));
    }

    @Test
    public void snapproRunsTheSsrProgramCountsFromConnectionTimeAndLeavesWhenTheServiceStops() throws Exception {
        MainActivity m = main("snappro");
        ProxyVPNService s = connect(m, ProxyVPNService.class);
        assertContains(file("ssr-telegram.conf"), "\"server\": \"127.0.0.1\"", "\"server_port\": 9588", "\"password\": \"example\"",
                "\"method\":\"aes-256-cfb\"", "\"protocol\": \"origin\"", "\"obfs\": \"plain\"");
        long pid = running("ssr-telegram.pid");

        ConnectedActivity c = (ConnectedActivity) next(m);
        // CONNECTION_TIME is set one hour back (3,600,000 ms) in the format the screen parses.
        // After 200 ms of looper time the timer has redrawn, showing "01:00:0" plus a seconds
        // digit that depends on elapsed time.
        PreferenceStore.putString(c, "CONNECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 3600_000)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(c.durationText.getText().toString().startsWith("01:00:0"));
        // onRevoke acts as the system withdrawing VPN permission, and the connected screen must
        // react by leaving.
        s.onRevoke();
        assertLeftFor(c);
        await(() -> !alive(pid));
    }

    @Test
    public void withoutTheProgramTheConnectionCannotBeEstablished() throws Exception {
        // Pointing the native library folder at the empty temp folder leaves no program to launch,
        // so connecting ends in an error dialog.
        app.getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        MainActivity m = main("stunnel");
        connect(m, ProxyVPNService.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to establish VPN connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void secondTapWhileConnectingStopsTheProxy() throws Exception {
        MainActivity m = main("socks5");
        m.findViewById(R.id.btnConnect).performClick();
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The second tap comes before any service start has been delivered; it must reset the
        // status and have both proxy services stop themselves.
        m.findViewById(R.id.btnConnect).performClick();
        assertEquals("Disconnected", m.statusText.getText().toString());
        assertTrue(shadowOf(services.get(DigitalResistanceService.class)).isStoppedBySelf());
        assertTrue(shadowOf(services.get(ProxyVPNService.class)).isStoppedBySelf());
    }
}
