/*
 * Abstract ServiceConnection base that only keeps the ConnectedActivity, leaving
 * onServiceConnected and onServiceDisconnected to subclasses that reach the screen through it.
 */
package com.rensavio.Activities;

import android.content.ServiceConnection;

/**
 * Connection to DigitalResistanceService, holding the connected screen.
 */
public abstract class ConnectedServiceConnection implements ServiceConnection {
    public final ConnectedActivity activity;

    public ConnectedServiceConnection(ConnectedActivity activity) {
        this.activity = activity;
    }
}
