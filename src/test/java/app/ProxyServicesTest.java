package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.next;
import static app.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private Map<Class<?>, Service> services;

    /** The app's bindings get these service instances. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        services = AppTestSupport.hostServices();
    }

    /** Signed in with the sample services, the first server of the service chosen. */
    private MainActivity main(String service) throws Exception {
        return AppTestSupport.signedInMain(new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data/services.json").toPath()))), service);
    }

    /** A bundled program that starts and exits. */
    private void program(String name) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), "#!/bin/sh\nexit 0\n".getBytes());
        assertTrue(f.setExecutable(true));
    }

    /** The connect button with VPN consent; the service gets the start the app asked for. */
    private <T extends Service> T connect(MainActivity m, Class<T> cls) {
        m.findViewById(R.id.btnConnect).performClick();
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Connecting", m.statusText.getText().toString());
        Intent start = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) if (i.hasExtra("MODE_KEY")) start = i;
        T s = cls.cast(services.get(cls));
        s.onStartCommand(start, 0, 1);
        return s;
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    private static void assertContains(String text, String... parts) {
        for (String p : parts) assertTrue(text, text.contains(p));
    }

    private static void assertLeftFor(ConnectedActivity c) {
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void socks5StartsTheProxyAndTheConnectedScreenOffersTelegram() throws Exception {
        MainActivity m = main("socks5");
        DigitalResistanceService s = connect(m, DigitalResistanceService.class);
        assertContains(file("ssr-telegram.conf"), "\"server\": \"127.0.0.1\"", "\"server_port\": 9388", "\"password\": \"example\"",
                "\"method\":\"aes-256-cfb\"", "\"protocol\": \"origin\"", "\"obfs\": \"plain\"");
        assertContains(ShadowLog.getLogsForTag("DigitalResistance").get(0).msg,
                tmp.getRoot() + "/libssr.so", "-c " + app.getFilesDir() + "/ssr-telegram.conf");
        assertEquals("Configure Proxy", shadowOf(s).getLastForegroundNotification().actions[0].title.toString());

        ConnectedActivity c = (ConnectedActivity) next(m);
        assertContains(texts(c).toString(), "socks5", "Germany");
        assertFalse(c.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Configure Proxy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://t.me/socks?server=127.0.0.1&port=8001", shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    public void stunnelRunsWithTheStoredCredentialsAndTheDisconnectButtonStopsIt() throws Exception {
        program("libstunnel.so");
        MainActivity m = main("stunnel");
        ProxyVPNService s = connect(m, ProxyVPNService.class);
        assertContains(file("stunnel-telegram.conf"), "connect = 127.0.0.1:9441", "protocolUsername = t3user", "protocolPassword = t3pass");
        assertNotNull(s.process);

        ConnectedActivity c = (ConnectedActivity) next(m);
        c.findViewById(R.id.btnConnect).performClick();
        assertFalse(s.connected);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertLeftFor(c);
    }

    @Test
    public void snapproRunsTheSsrProgramCountsFromConnectionTimeAndLeavesWhenTheServiceStops() throws Exception {
        program("libssr.so");
        MainActivity m = main("snappro");
        ProxyVPNService s = connect(m, ProxyVPNService.class);
        assertContains(file("ssr-telegram.conf"), "\"server\": \"127.0.0.1\"", "\"server_port\": 9588", "\"password\": \"example\"",
                "\"method\":\"aes-256-cfb\"", "\"protocol\": \"origin\"", "\"obfs\": \"plain\"");

        ConnectedActivity c = (ConnectedActivity) next(m);
        PreferenceStore.putString(c, "CONNECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 3600_000)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(c.durationText.getText().toString().startsWith("01:00:0"));
        s.onRevoke();
        assertLeftFor(c);
    }

    @Test
    public void withoutTheProgramTheConnectionCannotBeEstablished() throws Exception {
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
        m.findViewById(R.id.btnConnect).performClick();
        assertEquals("Disconnected", m.statusText.getText().toString());
        assertTrue(shadowOf(services.get(DigitalResistanceService.class)).isStoppedBySelf());
        assertTrue(shadowOf(services.get(ProxyVPNService.class)).isStoppedBySelf());
    }
}
