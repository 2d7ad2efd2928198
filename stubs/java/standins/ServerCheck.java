// Shared by the engine stand-ins: whether a server answers (a TCP connect within 2 s), checked off the main thread.
package standins;

import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public final class ServerCheck {
    public interface Result {
        void done(boolean answered);
    }

    /** "host" or "host:port"; throws on an empty host or a bad port. */
    public static InetSocketAddress parse(String address, int defaultPort) {
        String host = address.trim();
        int port = defaultPort;
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && colon == host.indexOf(':')) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        if (host.isEmpty()) throw new IllegalArgumentException("no host in " + address);
        return InetSocketAddress.createUnresolved(host, port);
    }

    /** Tries the servers in turn on a new thread; tells the result on the main thread. */
    public static void check(final List<InetSocketAddress> servers, final Result result) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean answered = false;
            for (InetSocketAddress server : servers) {
                if (answered) break;
                answered = connects(server);
            }
            final boolean ok = answered;
            main.post(() -> result.done(ok));
        }).start();
    }

    private static boolean connects(InetSocketAddress server) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.getHostString(), server.getPort()), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
