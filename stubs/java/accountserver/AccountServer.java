// Stand-in for the app's account server: checks sign-ins against accounts given to it, serves the rest from files.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AccountServer {
    private static final class Account {
        String password, expiryDate, groupName, firstLogin;
        boolean locked;
        int devices;
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private AccountServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static AccountServer start(int port, File dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AccountServer s = new AccountServer(http, dataDir);
            http.createContext("/", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addAccount(String username, String password, String expiryDate, boolean locked, int devices, String groupName, String firstLogin) {
        Account a = new Account();
        a.password = password;
        a.expiryDate = expiryDate;
        a.locked = locked;
        a.devices = devices;
        a.groupName = groupName;
        a.firstLogin = firstLogin;
        accounts.put(username, a);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json";
        String body;
        int code = 200;
        try {
            if (path.contains("..")) {
                body = null;
            } else if (path.equals("/login")) {
                body = login(readBody(ex.getRequestBody()));
            } else if (path.equals("/news")) {
                body = read("news.json");
            } else if (path.startsWith("/news/")) {
                body = read("news/" + path.substring(6) + ".json");
            } else if (path.startsWith("/profiles/")) {
                body = read(path.substring(1));
                type = "text/plain";
            } else {
                body = null;
            }
            if (body == null) {
                code = 404;
                body = "Not found";
                type = "text/plain";
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
            type = "text/plain";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private String read(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private String login(String form) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        Account a = accounts.get(String.valueOf(p.get("username")));
        String status = "OK";
        String message = "Login successful";
        long days = 0;
        if (a == null || !a.password.equals(p.get("password"))) {
            status = "INVALID";
            message = "Invalid username or password";
        } else if (a.locked) {
            status = "LOCKED";
            message = "Your account is locked";
        } else if ((days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.expiryDate))) < 0) {
            status = "EXPIRED";
            message = "Your account has expired";
        }
        JSONObject reply = new JSONObject().put("Status", status).put("Message", message)
                .put("Settings", new JSONObject(read("settings.json")));
        if (status.equals("OK")) {
            JSONObject account = new JSONObject().put("Devices", a.devices).put("ExpireAt", (int) days);
            if (a.groupName != null) {
                account.put("GroupName", a.groupName);
            }
            account.put("FirstLogin", a.firstLogin).put("ExpiryDate", a.expiryDate);
            reply.put("Account", account).put("Services", new JSONObject(read("services.json")));
        }
        return reply.toString();
    }

    public static void main(String[] args) {
        int port = 8089;
        File data = new File("stubs/server-data");
        List<String[]> added = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else if (args[i].equals("--account")) {
                added.add(args[i + 1].split(":"));
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        AccountServer s = start(port, data);
        for (String[] a : added) {
            s.addAccount(a[0], a[1], a[2], a.length > 3 && a[3].equals("locked"), 1, "Default", LocalDate.now().toString());
        }
        System.out.println(s.baseUrl());
    }
}
