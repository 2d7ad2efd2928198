/*
 * Runnable that finishes the activity held by a NewsListBackHandler. Both kinds call finish, so
 * the kind has no effect on the result.
 */
package listeners;

import com.rensavio.Activities.NewsListBackHandler;

public final class FinishActivityRunnable implements Runnable {
    public final int kind;
    public final NewsListBackHandler target;

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                this.target.activity.finish();
                return;
            default:
                this.target.activity.finish();
                return;
        }
    }

    public FinishActivityRunnable(NewsListBackHandler target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
