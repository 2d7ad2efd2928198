/*
 * Static, process-wide holder that the login replies fill and the screens read. services maps each
 * service name to a JSON array of server objects identified by their id field. The helpers only
 * read it and return "", -1 or null when it is unset or has no match.
 */
package config;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data from the login reply: settings, the account (startupData) and the services with their
 * servers, plus the current selection.
 */
public final class AppConfig {
    public static JSONObject settings;
    public static JSONObject startupData;
    public static JSONObject services;
    public static String selectedService;
    /**
     * -1 means no server is picked.
     */
    public static int selectedCountryId = -1;

    public static String getDefaultService() {
        if (services == null) return "";
        Iterator<String> keys = services.keys();
        return keys.hasNext() ? keys.next() : "";
    }

    public static int getDefaultCountryId(String service) {
        JSONArray servers = services == null ? null : services.optJSONArray(service);
        if (servers == null || servers.length() == 0) return -1;
        JSONObject first = servers.optJSONObject(0);
        return first == null ? -1 : first.optInt("id", -1);
    }

    public static JSONObject getServer(String service, int id) {
        JSONArray servers = services == null ? null : services.optJSONArray(service);
        if (servers == null) return null;
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.optJSONObject(i);
            // A server without an id counts as -1; for example, with {"A":[{"id":3},{"id":7}]},
            // getServer("A", 7) returns the second object.
            if (server != null && server.optInt("id", -1) == id) return server;
        }
        return null;
    }
}
