/*
 * Runnable whose run does nothing; one shared instance is exposed.
 */
package listeners;

public final class EmptyRunnable implements Runnable {
    @Override
    public final void run() { }

    public static final EmptyRunnable instance = new EmptyRunnable();
}
