// Stand-in for the OpenConnect engine's client side: binds to OpenVpnService and hands it to onUpdate at once and on every state change.
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class VPNConnector {
    public OpenVpnService service;
    private final Context context;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean activityOnly) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void onUpdate(OpenVpnService service) {
    }

    /** Nothing of the connector's own runs in the background, so there is nothing to stop. */
    public void stop() {
    }

    /** The stand-in shows no dialogs. */
    public void stopActiveDialog() {
    }

    public void unbind() {
        if (service != null) service.removeConnector(this);
        try {
            context.unbindService(connection);
        } catch (Exception ignored) {
        }
        service = null;
    }
}
