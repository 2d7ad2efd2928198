// Stand-in for the native process launcher: starts a command line with the JDK's process API, output discarded.
package net.android.tunneling;

public final class System {
    /** The started process, or null when it could not be started. */
    public static Process exec(String commandLine) {
        try {
            return new ProcessBuilder(commandLine.trim().split("\\s+"))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (Exception e) {
            return null;
        }
    }
}
