package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Marks the tracker as started between ON_START and ON_STOP; other events leave it unchanged.
public final class StartStopObserver implements LifecycleEventObserver {

    public final ForegroundTracker owner;

    public StartStopObserver(ForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_START and ON_STOP change the flag, so a paused but still visible owner stays
        // counted as in the foreground.
        if (event == Lifecycle.Event.ON_START) {
            owner.inForeground = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            owner.inForeground = false;
        }
    }
}
