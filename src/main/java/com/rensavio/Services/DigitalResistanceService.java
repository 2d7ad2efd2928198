/*
 * Foreground service that runs a local proxy process from a native library. A "CONNECT" command
 * with mode "CONNECT_SHADOWSOCKSR" stores the remote settings in fields, writes them as a JSON
 * config file, launches the library with it, posts a notification and reports "EVENT_SUCCESS". A
 * "DISCONNECT" command kills the processes listed in pid files, stops the service and reports
 * "EVENT_NOTCONNECTED". Clients bind to reach the instance, and registerStateListener at once
 * tells the listener the current state.
 */
package com.rensavio.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.snapvpn.client.R;
import com.rensavio.Activities.MainActivity;

import events.VpnEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Locale;

import org.json.JSONObject;

public class DigitalResistanceService extends Service {
    public final LocalBinder binder = new LocalBinder();
    /**
     * Only one listener is held; registering a new one replaces the old.
     */
    public VpnEventListener stateListener;
    public int remotePort = 0;
    public String remoteServer = "";
    public String remoteEncryption = "";
    public String remotePassword = "";
    public String remoteProtocol = "";
    public String remoteProtocolParam = "";
    public String remoteObfs = "";
    public String remoteObfsParam = "";
    public String notificationChannelId = "";
    public boolean connected = false;
    /**
     * Written into the config and the notification's proxy link; it is 8001 and nothing in this
     * class changes it.
     */
    public int localPort = 8001;

    /**
     * Adds one space after each argument, the last one too: {"a","b"} gives "a b ".
     */
    public final String joinArgs(String[] args) {
        String statement = "";
        for (int i = 0; i < args.length; i++) {

            statement = statement + args[i] + " ";


        }
        return statement;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; below that notificationChannelId stays ""
        // and the compat builder does not use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is Class.toString(), e.g. "class
            // com.rensavio.Services.DigitalResistanceService".
            String channelId = getClass().toString();
            String channelName = "Proxy Channel";

            // IMPORTANCE_HIGH lets the channel make sound and show heads-up notifications.
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chan);

            notificationChannelId = channelId;

        }

    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; then the service does nothing and keeps
        // running.
        if (intent != null && intent.getExtras() != null) {
            BaseBundle bundle = intent.getExtras();
            // A bundle without EVENT_KEY counts as "DISCONNECT", so it stops the service.
            String eventKey = bundle.getString("EVENT_KEY", "DISCONNECT");
            if (eventKey.equals("CONNECT")) {
                // The default mode matches no branch, so only an explicit "CONNECT_SHADOWSOCKSR"
                // launches anything; other modes only update remoteServer and remotePort.
                String connectionMode = bundle.getString("MODE_KEY", "CONNECT_SHADOWSOCKS");
                remoteServer = bundle.getString("REMOTE_SERVER");
                // getInt yields 0 when "REMOTE_PORT" is missing.
                remotePort = bundle.getInt("REMOTE_PORT");
                if (connectionMode.equals("CONNECT_SHADOWSOCKSR")) {
                    remoteEncryption = bundle.getString("REMOTE_ENCRYPTION");
                    remotePassword = bundle.getString("REMOTE_PASSWORD");
                    remoteObfs = bundle.getString("REMOTE_OBFS");
                    remoteObfsParam = bundle.getString("REMOTE_OBFS_PARAM");
                    remoteProtocol = bundle.getString("REMOTE_PROTOCOL");
                    remoteProtocolParam = bundle.getString("REMOTE_PROTOCOL_PARAM");
                    // Locale.ENGLISH keeps %d in ASCII digits. The string values are quoted as JSON
                    // strings, so a quote or backslash in them stays part of the value.
                    String configContent = String.format(Locale.ENGLISH,
                            "{\"server\": %s, \"server_port\": %d, \"local_port\": %d, \"password\": %s, \"method\":%s, " +
                                    "\"timeout\": 600, \"protocol\": %s, \"obfs\": %s, \"obfs_param\": %s, \"protocol_param\": %s}",
                            JSONObject.quote(remoteServer), remotePort, localPort, JSONObject.quote(remotePassword), JSONObject.quote(remoteEncryption),
                            JSONObject.quote(remoteProtocol), JSONObject.quote(remoteObfs), JSONObject.quote(remoteObfsParam), JSONObject.quote(remoteProtocolParam));
                    // A fixed file under getFilesDir, so each connect overwrites the previous
                    // config.
                    File config = new File(getFilesDir().getPath() + "/ssr-" + "telegram" + ".conf");
                    try {
                        PrintWriter out = new PrintWriter(config);
                        out.println(configContent);
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Runs libssr.so from the app's native library directory with the config path
                    // and a pid path; that pid file name is the one stopProcesses builds for
                    // "ssr".
                    String[] cmds = {getApplicationInfo().nativeLibraryDir
                            + "/" + "libssr.so", "-u", "-c", getFilesDir().getPath() + "/ssr-" + "telegram" + ".conf", "-f ", getFilesDir().getPath() + "/ssr-" + "telegram" + ".pid"};
                    String cmd = joinArgs(cmds);
                    Log.d("DigitalResistance", cmd);
                    net.android.tunneling.System.exec(cmd);
                    Log.v("DigitalResistance", "[+] SpeedPlus For Telegram Has been Started.");
                    // Set as soon as exec returns; the process outcome is not checked here.
                    connected = true;


                    Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                    mainIntent.setAction("android.intent.action.MAIN");
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_IMMUTABLE is required for PendingIntents from API 31;
                    // FLAG_UPDATE_CURRENT refreshes an existing one with the same request code 0.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    // The notification action opens a socks proxy link that points at the loopback
                    // host and localPort, so another app can use the local proxy.
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/socks?server=" + "127.0.0.1" + "&port=" + String.valueOf(localPort)));
                    PendingIntent pendingShareIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
                    builder.setContentTitle(this.getString(R.string.app_name));
                    builder.setContentText("Service is Running");
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setContentIntent(pendingIntent);
                    builder.addAction(new NotificationCompat.Action(R.mipmap.ic_launcher, "Configure Proxy", pendingShareIntent));
                    Notification builtNotification = builder.build();
                    // A fixed notification id means each later connect replaces the same
                    // notification.
                    startForeground(1048576, builtNotification);

                    // The listener is null until a client registers, so the event is then dropped.
                    if (stateListener != null) {
                        stateListener.onSocks5Event("EVENT_SUCCESS");
                    }
                }

            }
            // Checked separately, after the CONNECT branch.
            if (eventKey.equals("DISCONNECT")) {
                stopProcesses();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    public final void stopProcesses() {
        // Each name gives a pid file "<name>-telegram.pid" and a library "lib<name>.so".
        String[] processes = {"ss-local", "ssr", "stunnel"};
        for (int i = 0; i < processes.length; i++) {
            String process = processes[i];
            try {
                File pidFile = new File(getFilesDir().getPath() + "/" + process + "-" + "telegram" + ".pid");
                BufferedReader reader = new BufferedReader(new FileReader(pidFile));
                Integer pid;
                try {
                    // A missing file, an empty file or a non-numeric line throws; the catch skips
                    // the rest of the steps for that name, including deleting its pid file, and
                    // moves on to the next name.
                    pid = Integer.valueOf(reader.readLine());
                } finally {
                    reader.close();
                }
                // The pid is killed through the platform API and a shell kill, and then any
                // process running that library is killed by name.
                android.os.Process.killProcess(pid);
                net.android.tunneling.System.exec("kill -9 " + pid);
                net.android.tunneling.System.exec("pkill -9" + " lib" + process + ".so");
                pidFile.delete();
            } catch (Exception ignored) {
            }
        }

        // Runs even when every kill failed, so the state always reads as disconnected afterwards.
        connected = false;
        stopSelf();
        if (stateListener != null) {
            stateListener.onSocks5Event("EVENT_NOTCONNECTED");
        }
    }

    public final void registerStateListener(VpnEventListener listener) {
        stateListener = listener;
        // Replays the current state at once, so a newly bound client does not wait for the next
        // event.
        if (connected) {
            listener.onSocks5Event("EVENT_SUCCESS");
        } else {
            listener.onSocks5Event("EVENT_NOTCONNECTED");
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Hands clients the service itself. onBind returns this same instance to every client.
     */
    public final class LocalBinder extends Binder {
        public DigitalResistanceService getService() {
            return DigitalResistanceService.this;
        }
    }
}
