/*
 * Drives the three VPN engines end to end under Robolectric. The main screen is seeded with one
 * server, the connect tap and the consent result are simulated, and the engine services from
 * hostServices receive the start intents the app asked for. Success means the connected screen
 * opens showing the service and server. Failure and teardown mean the status text returns to
 * "Disconnected" and no further screen opens. Loopback sockets give addresses that either accept
 * or refuse connections.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.next;
import static app.AppTestSupport.server;
import static app.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import accountserver.AccountServer;

import app.openconnect.core.OpenVpnService;

import com.rensavio.Activities.ConnectedActivity;
import com.rensavio.Activities.MainActivity;
import com.snapvpn.client.R;


import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.strongswan.android.logic.VpnStateService;

import vpncore.ConnectionLevel;

/** Issue 5: connecting through cisco, openvpn and ikev2 from the main screen, and leaving the connected screen. */
@RunWith(RobolectricTestRunner.class)
public class EngineConnectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * The code never calls accept on it, but its backlog of 50 still completes TCP handshakes, so
     * connections to it succeed.
     */
    private ServerSocket answering;
    private int closedPort;
    private AccountServer profiles;
    private Map<Class<?>, Service> engines;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        answering = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // Bound and closed at once, so nothing listens on this port and connections to it are
        // refused.
        try (ServerSocket s = new ServerSocket(0)) { closedPort = s.getLocalPort(); }
        // VpnStatus keeps its listeners in a static list. Clearing it by reflection stops screens
        // from earlier tests from reacting to this test's engine events.
        java.lang.reflect.Field f = VpnStatus.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        // The static last level would otherwise carry over from the previous test.
        VpnStatus.lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED;
        engines = AppTestSupport.hostServices();
    }

    @After
    public void tearDown() throws Exception {
        answering.close();
        if (profiles != null) profiles.stop();
    }

    /** Signed in with one server of the service, then the main screen. */
    private MainActivity main(String service, String address, String profileUrl) throws Exception {
        // The single server has id 1, Port 0 and the given ProfileUrl; only the openvpn tests pass
        // a non-empty one.
        return AppTestSupport.signedInMain(new JSONObject().put(service, new JSONArray().put(new JSONObject().put("id", 1)
                .put("Address", address).put("Flag", "de").put("ServerName", "Germany").put("Port", 0).put("ProfileUrl", profileUrl))), service);
    }

    private void tap(Activity a) {
        a.findViewById(R.id.btnConnect).performClick();
    }

    /** The connect button, then the VPN consent screen answers OK. */
    private void connect(MainActivity m) {
        tap(m);
        // Answers the next started activity, the VPN consent screen, with RESULT_OK as if the user
        // had agreed.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Connecting", m.statusText.getText().toString());
        assertNotNull(m.connectButton.getAnimation());
    }

    private static void pause(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertLeftFor(ConnectedActivity c) {
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    /** The last service start the app asked for with that extra. */
    private Intent started(Class<?> cls, String extra) {
        Intent[] found = new Intent[1];
        // Keeps the last matching start, since each connect attempt may add another one.
        await(() -> {
            for (Intent i : shadowOf(app).getAllStartedServices())
                if (cls.getName().equals(i.getComponent().getClassName()) && i.hasExtra(extra)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The app's bindings get these services; a start the app asked for is handed to the same one. */
    private <T extends Service> T engine(Class<T> cls, String extra) {
        T s = cls.cast(engines.get(cls));
        // Flags 0 and start id 1, as for a first start; callers that pass null only use the bound
        // instance.
        if (extra != null) s.onStartCommand(started(cls, extra), 0, 1);
        return s;
    }

    private ConnectedActivity assertConnected(MainActivity m, String service) {
        ConnectedActivity c = (ConnectedActivity) next(m);
        assertTrue(texts(c).toString(), texts(c).contains(service) && texts(c).contains("Germany"));
        assertNotNull(c.flagImage.getDrawable());
        // Advancing the clock 600 ms lets the duration timer tick; the pattern then requires less
        // than ten seconds to have passed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(c.durationText.getText().toString().matches("00:00:0\\d"));
        return c;
    }

    private void assertStaysDisconnected(MainActivity m) {
        await(() -> m.statusText.getText().toString().equals("Disconnected"));
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    private String profileUrl(int port) throws Exception {
        File dir = tmp.newFolder("data");
        new File(dir, "profiles").mkdir();
        // A minimal client profile that points at the given port and asks for auth-user-pass,
        // which is where the stored t3user/t3pass credentials are expected to go.
        Files.write(new File(dir, "profiles/t3.ovpn").toPath(), ("client\nremote 127.0.0.1 " + port + "\nauth-user-pass\n").getBytes());
        // Port 0 picks a free port, and the server is kept in profiles so tearDown stops it. The
        // folder name is fixed, so each test may call this only once.
        profiles = AccountServer.start(0, dir);
        return profiles.baseUrl() + "profiles/t3.ovpn";
    }

    @Test
    public void ciscoConnectsAndTheDisconnectButtonStopsItAndReturns() throws Exception {
        MainActivity m = main("cisco", "127.0.0.1:" + answering.getLocalPort(), "");
        connect(m);
        OpenVpnService engine = engine(OpenVpnService.class, "app.openconnect.UUID");
        ConnectedActivity c = assertConnected(m, "cisco");
        c.findViewById(R.id.btnConnect).performClick();
        // Read straight after the click, so the disconnect must take effect synchronously.
        assertEquals(6, engine.getConnectionState());
        assertLeftFor(c);
    }

    @Test
    public void openvpnConnectsWithTheDownloadedProfileAndLeavesWhenTheEngineEnds() throws Exception {
        MainActivity m = main("openvpn", "127.0.0.1", profileUrl(answering.getLocalPort()));
        connect(m);
        OpenVPNService engine = engine(OpenVPNService.class, OpenVPNService.EXTRA_PROFILE);
        // The profile handed to the engine must contain the stored username and password on
        // consecutive lines.
        assertTrue(started(OpenVPNService.class, OpenVPNService.EXTRA_PROFILE).getStringExtra(OpenVPNService.EXTRA_PROFILE).contains("t3user\nt3pass"));
        ConnectedActivity c = assertConnected(m, "openvpn");
        ((IOpenVPNServiceInternal) engine.onBind(null)).stopVPN(false);
        assertLeftFor(c);
    }

    @Test
    public void ikev2ConnectsWithTheStoredCredentialsAndLeavesWhenTheEngineEnds() throws Exception {
        MainActivity m = main("ikev2", "127.0.0.1:" + answering.getLocalPort(), "");
        // No start intent is awaited for this engine; the test works only with the bound instance.
        VpnStateService engine = engine(VpnStateService.class, null);
        connect(m);
        ConnectedActivity c = assertConnected(m, "ikev2");
        // A second connected screen goes through its whole lifecycle before the engine stops, to
        // prove that a destroyed screen no longer reacts.
        ConnectedActivity closed = Robolectric.buildActivity(ConnectedActivity.class).setup().pause().stop().destroy().get();
        engine.disconnect();
        assertLeftFor(c);
        assertNull("a closed connected screen still hears the engine", shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void openvpnProfileThatCannotBeHadEndsDisconnected() throws Exception {
        // Two ways the download fails: a file the shared account server does not have, and a port
        // where nothing listens.
        for (String url : new String[]{server().baseUrl() + "profiles/t3-missing.ovpn", "http://127.0.0.1:" + closedPort + "/p.ovpn"}) {
            MainActivity m = main("openvpn", "127.0.0.1", url);
            connect(m);
            assertStaysDisconnected(m);
            assertEquals("Unable to retrieve vpn profile", dialogMessage());
            // Cleared so the next pass of the loop reads its own dialog.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void serverThatDoesNotAnswerEndsDisconnected() throws Exception {
        MainActivity m = main("cisco", "127.0.0.1:" + closedPort, "");
        connect(m);
        // The engine still gets its start, and the refused connection must bring the screen back
        // to Disconnected without opening the connected screen.
        engine(OpenVpnService.class, "app.openconnect.UUID");
        assertStaysDisconnected(m);

        m = main("openvpn", "127.0.0.1", profileUrl(closedPort));
        connect(m);
        engine(OpenVPNService.class, OpenVPNService.EXTRA_PROFILE);
        assertStaysDisconnected(m);
    }

    @Test
    public void ikev2SecondTapTearsTheAttemptDownWithoutARetry() throws Exception {
        MainActivity m = main("ikev2", "127.0.0.1:" + closedPort, "");
        VpnStateService engine = engine(VpnStateService.class, null);
        connect(m);
        UUID first = engine.getProfile().getUUID();
        tap(m);
        pause(300);
        assertEquals("Disconnected", m.statusText.getText().toString());
        // Every profile bundle gets a new UUID, so an unchanged UUID shows that no new attempt was
        // built after the second tap.
        assertEquals(first, engine.getProfile().getUUID());
        assertEquals(VpnStateService.State.DISABLED, engine.getState());
    }

    @Test
    public void ikev2RetriesAFailedAttemptOnceThenShowsDisconnected() throws Exception {
        MainActivity m = main("ikev2", "127.0.0.1:" + closedPort, "");
        VpnStateService engine = engine(VpnStateService.class, null);
        Set<UUID> attempts = new HashSet<>();
        // Records the profile UUID on every state change. Each attempt builds a bundle with a
        // fresh UUID, so two distinct ids mean exactly one retry.
        engine.registerListener(() -> attempts.add(engine.getProfile().getUUID()));
        connect(m);
        assertStaysDisconnected(m);
        // Waits a little longer so that a late third attempt would also be counted.
        pause(300);
        assertEquals(2, attempts.size());
        assertEquals("Disconnected", m.statusText.getText().toString());
        assertNull(m.connectButton.getAnimation());
        assertEquals(VpnStateService.State.DISABLED, engine.getState());
    }

    @Test
    public void secondTapWhileTheProfileDownloadsTearsTheAttemptDown() throws Exception {
        MainActivity m = main("openvpn", "127.0.0.1", profileUrl(answering.getLocalPort()));
        connect(m);
        tap(m);
        assertEquals("Disconnected", m.statusText.getText().toString());
        pause(1000);
        // Any profile start that got through is delivered to the engine anyway. The test therefore
        // checks that the app ignores the abandoned attempt, not that no start was ever made.
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.hasExtra(OpenVPNService.EXTRA_PROFILE)) engines.get(OpenVPNService.class).onStartCommand(i, 0, 1);
        pause(500);
        assertEquals("Disconnected", m.statusText.getText().toString());
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
