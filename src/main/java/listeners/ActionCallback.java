/*
 * A plain holder that calls nothing itself and only exposes the Action.
 */
package listeners;

/**
 * Holds the screen whose onAction an ActionDialogListener button calls.
 */
public final class ActionCallback {
    public final Action activity;

    public ActionCallback(Action activity) {
        this.activity = activity;
    }

    public interface Action {
        void onAction();
    }
}
