/*
 * Registers a StartStopObserver, handed this tracker, on the given lifecycle as soon as the
 * tracker is built; callers read inForeground.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;

/**
 * Tells whether the observed lifecycle is between ON_START and ON_STOP.
 */
public final class ForegroundTracker {
    public boolean inForeground;

    public ForegroundTracker(Lifecycle lifecycle) {
        lifecycle.addObserver(new StartStopObserver(this));
    }
}
