/*
 * Runs a local proxy binary with a VPN interface in front of it. onStartCommand reads EVENT_KEY:
 * CONNECT writes a stunnel or ShadowsocksR config chosen by MODE_KEY, starts the native binary
 * through net.android.tunneling.System.exec and calls establishTunnel, while DISCONNECT goes to
 * killProcesses. process, tunnel and connected are the shared state. One VpnEventCallback, which
 * bound clients reach through LocalBinder, hears each outcome. killProcesses finds the binaries
 * again by the pid file names that the CONNECT branch writes into each config or command.
 */
package com.rensavio.Services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import events.VpnEventCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import org.json.JSONObject;

import utils.PreferenceStore;

/**
 * Started service. On CONNECT it writes a config file, launches the bundled stunnel or ssr binary
 * and builds the tunnel, leaving out the apps stored under EXCLUDED_APPS. On DISCONNECT it kills
 * the recorded processes.
 */
public class ProxyVPNService extends VpnService {
    public final LocalBinder binder = new LocalBinder();
    /**
     * Only one callback is kept; registering another replaces it.
     */
    public VpnEventCallback callback;
    public boolean connected = false;
    public int localPort = 8001;
    public Process process;
    public ParcelFileDescriptor tunnel;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without extras does nothing, including the null intent from a sticky restart.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // A missing EVENT_KEY defaults to DISCONNECT, so any extras without it stop the
            // service.
            String eventKey = bundle.getString("EVENT_KEY", "DISCONNECT");
            if (eventKey.equals("CONNECT")) {
                String mode = bundle.getString("MODE_KEY", "");
                String server = bundle.getString("REMOTE_SERVER");
                int port = bundle.getInt("REMOTE_PORT");
                String files = getFilesDir().getPath();
                String cmd = null;
                // Any other MODE_KEY leaves cmd null, so nothing starts and no event is sent.
                if (mode.equals("CONNECT_STUNNEL")) {
                    // With localPort 8001, host h and port 443, this yields an accept line on
                    // loopback port 8001 and connect = h:443; the pid line names the file that
                    // killProcesses later reads.
                    String config = "pid = " + files + "/stunnel-telegram.pid\n"
                            + "client = yes\n"
                            + "[proxy]\n"
                            + "accept = 127.0.0.1:" + localPort + "\n"
                            + "connect = " + server + ":" + port + "\n"
                            + "protocolUsername = " + bundle.getString("LOCAL_USERNAME", "") + "\n"
                            + "protocolPassword = " + bundle.getString("LOCAL_PASSWORD", "");
                    // writeConfig only prints a failure, so the binary is still started with
                    // whatever file exists.
                    writeConfig(files + "/stunnel-telegram.conf", config);
                    cmd = getApplicationInfo().nativeLibraryDir + "/libstunnel.so " + files + "/stunnel-telegram.conf";
                } else if (mode.equals("CONNECT_SPEEDPLUS")) {
                    // Same JSON as DigitalResistanceService writes for ShadowsocksR
                    String config = String.format(Locale.ENGLISH,
                            "{\"server\": %s, \"server_port\": %d, \"local_port\": %d, \"password\": %s, \"method\":%s, " +
                                    "\"timeout\": 600, \"protocol\": %s, \"obfs\": %s, \"obfs_param\": %s, \"protocol_param\": %s}",
                            JSONObject.quote(server), port, localPort, JSONObject.quote(bundle.getString("REMOTE_PASSWORD")),
                            JSONObject.quote(bundle.getString("REMOTE_ENCRYPTION")), JSONObject.quote(bundle.getString("REMOTE_PROTOCOL")),
                            JSONObject.quote(bundle.getString("REMOTE_OBFS")), JSONObject.quote(bundle.getString("REMOTE_OBFS_PARAM")),
                            JSONObject.quote(bundle.getString("REMOTE_PROTOCOL_PARAM")));
                    // JSONObject.quote adds the surrounding quotes and escapes each string, so the
                    // values stay valid JSON; Locale.ENGLISH keeps %d in ASCII digits whatever the
                    // device locale.
                    writeConfig(files + "/ssr-telegram.conf", config);
                    // The -f path ssr-telegram.pid is the name killProcesses reads back.
                    cmd = getApplicationInfo().nativeLibraryDir + "/libssr.so -u -c " + files + "/ssr-telegram.conf -f " + files + "/ssr-telegram.pid";
                }
                if (cmd != null) {
                    Log.d("ProxyVPN", cmd);
                    process = net.android.tunneling.System.exec(cmd);
                    // A null Process from exec is reported as EVENT_ERROR, and no tunnel is built.
                    if (process == null) {
                        notifyCallback("EVENT_ERROR");
                    } else {
                        // connected and EVENT_SUCCESS follow even when establishTunnel only logs a
                        // failure and tunnel stays null.
                        establishTunnel();
                        connected = true;
                        notifyCallback("EVENT_SUCCESS");
                    }
                }
            }
            if (eventKey.equals("DISCONNECT")) {
                killProcesses();
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the first
        // check ignores.
        return START_STICKY;
    }

    /**
     * Creates or truncates the file and writes content plus a line separator; PrintWriter(File)
     * throws FileNotFoundException, an IOException, when the path cannot be opened.
     */
    public final void writeConfig(String path, String content) {
        try {
            PrintWriter out = new PrintWriter(new File(path));
            out.println(content);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes everything through the tunnel except the excluded apps and this app, whose own
     * proxy process must reach the server directly.
     */
    public final void establishTunnel() {
        try {
            Builder builder = new Builder();
            builder.addAddress("10.111.222.1", 32);
            builder.addRoute("0.0.0.0", 0);
            for (String packageName : PreferenceStore.getExcludedApps(this)) {
                try {
                    // A stored package that is no longer installed throws NameNotFoundException
                    // and is skipped, so one stale entry cannot stop the build.
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            builder.addDisallowedApplication(getPackageName());
            // null when the app is not (or no longer) prepared as the VPN
            tunnel = builder.establish();
        } catch (Exception | LinkageError e) {
            // The proxy keeps running without the tunnel, e.g. where no VPN system service exists.
            Log.w("ProxyVPN", "tunnel not established", e);
        }
    }

    /**
     * Works in this order: kill by pid files, drop the exec'd Process, close the interface, then
     * stop and notify. The callback is still registered at that point, so bound clients hear
     * EVENT_NOTCONNECTED.
     */
    public final void killProcesses() {
        String[] processes = {"stunnel", "ssr"};
        for (String name : processes) {
            try {
                // A missing pid file, an empty first line or a non-number throws and skips only
                // that binary.
                File pidFile = new File(getFilesDir().getPath() + "/" + name + "-telegram.pid");
                BufferedReader reader = new BufferedReader(new FileReader(pidFile));
                Integer pid;
                try {
                    pid = Integer.valueOf(reader.readLine().trim());
                } finally {
                    reader.close();
                }
                // The pid is signalled twice, once by android.os.Process.killProcess and once by
                // an exec'd kill -9.
                android.os.Process.killProcess(pid);
                net.android.tunneling.System.exec("kill -9 " + pid);
                pidFile.delete();
            } catch (Exception ignored) {
            }
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
        connected = false;
        stopSelf();
        notifyCallback("EVENT_NOTCONNECTED");
    }

    public final void notifyCallback(String event) {
        if (callback != null) {
            callback.onStunnelEvent(event);
        }
    }

    /**
     * Keeps a single callback and tells it the current state at once.
     */
    public final void registerCallback(VpnEventCallback callback) {
        this.callback = callback;
        callback.onStunnelEvent(connected ? "EVENT_SUCCESS" : "EVENT_NOTCONNECTED");
    }

    public final void unregisterCallback() {
        callback = null;
    }

    /**
     * The platform calls onRevoke when the VPN permission is taken away or another VPN starts; the
     * service is then torn down as on DISCONNECT.
     */
    @Override
    public final void onRevoke() {
        killProcesses();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The system binds with VpnService.SERVICE_INTERFACE and must get the platform binder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Returned to in-app bind calls, so the caller gets this service instance directly for
     * registerCallback and state reads.
     */
    public final class LocalBinder extends Binder {
        public final ProxyVPNService getService() {
            return ProxyVPNService.this;
        }
    }
}
