// Stand-in for the strongSwan engine's state service: no tunnel is built; connect() reports connected when the gateway answers (TCP within 2 s), an error state otherwise.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import standins.ServerCheck;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    public static class Profile {
        private final UUID uuid;

        Profile(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUUID() {
            return uuid;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Set<VpnStateListener> listeners = new LinkedHashSet<>();
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private Profile profile;
    private int attempt;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public Profile getProfile() {
        return profile;
    }

    /** Throws, changing nothing, when "_uuid" is not a UUID or "gateway" is not host or host:port. */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        Profile newProfile = new Profile(UUID.fromString(profileInfo.getString("_uuid")));
        InetSocketAddress gateway = ServerCheck.parse(profileInfo.getString("gateway"), 443);
        boolean credentials = !TextUtils.isEmpty(profileInfo.getString("username"))
                && !TextUtils.isEmpty(profileInfo.getString("password"));
        final int current = ++attempt;
        profile = newProfile;
        setState(State.CONNECTING, ErrorState.NO_ERROR);
        // Credentials are only checked for presence, and without both AUTH_FAILED comes before any
        // gateway probe, though strongSwan also takes certificate profiles that carry neither.
        if (!credentials) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (current == attempt) setState(State.DISABLED, ErrorState.AUTH_FAILED);
            });
            return;
        }
        // The gateway is probed over TCP, port 443 unless given, while IKE uses UDP 500 and 4500,
        // so a gateway open only to IKE gives UNREACHABLE here.
        ServerCheck.check(Collections.singletonList(gateway), answered -> {
            if (current != attempt) return;
            if (answered) setState(State.CONNECTED, ErrorState.NO_ERROR);
            else setState(State.DISABLED, ErrorState.UNREACHABLE);
        });
    }

    /** Tells the listeners only when this changes something (nothing to tell before any connect). */
    public void disconnect() {
        attempt++;
        if (state != State.DISABLED || errorState != ErrorState.NO_ERROR) setState(State.DISABLED, ErrorState.NO_ERROR);
    }

    private void setState(State newState, ErrorState newError) {
        state = newState;
        errorState = newError;
        for (VpnStateListener listener : new ArrayList<>(listeners)) listener.stateChanged();
    }
}
