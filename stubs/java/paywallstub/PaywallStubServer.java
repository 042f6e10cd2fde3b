// Stands in for the paywall vendors' subscription services (Syncronex, Tecnavia, Gristmill, Press+,
// BLOX/TownNews, WEHCO, Dispatch), which can't be had here: a small HTTP server on 127.0.0.1 that
// logs in the accounts of stubs/data/paywall-accounts.json and always answers "not subscribed".
package paywallstub;

import com.sun.net.httpserver.HttpExchange;

import stubserver.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The paywall stand-in, speaking the protocol of ServicePaywallHandler: every path takes a form
 * POST whose {@code action} is
 * <ul>
 * <li>{@code login} with {@code username} and {@code password}: an account of the data file gets
 * 200 {"token", "user", "subscribed"}; anything else 401.</li>
 * <li>{@code authorize} with {@code token}: 200 {"subscribed"} for a token it gave out, else
 * 401.</li>
 * <li>{@code logout} with {@code token}: forgets the token, 200 {}.</li>
 * </ul>
 * Other actions answer 400, other methods 405. "subscribed" is always false: only a test may
 * override isSubscribed.
 */
public class PaywallStubServer extends LoopbackServer {
    /** The data file, relative to the project folder. */
    public static final String DEFAULT_ACCOUNTS_FILE = "stubs/data/paywall-accounts.json";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reads the accounts and starts serving on a free port of 127.0.0.1.
     */
    @Override
    public synchronized void start() throws IOException {
        try {
            JSONArray accounts = new JSONObject(new String(Files.readAllBytes(new File(DEFAULT_ACCOUNTS_FILE).toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("accounts");
            passwords.clear();
            for (int i = 0; i < accounts.length(); i++) {
                passwords.put(accounts.getJSONObject(i).getString("username"), accounts.getJSONObject(i).getString("password"));
            }
        } catch (JSONException e) {
            throw new IOException("Invalid paywall accounts " + DEFAULT_ACCOUNTS_FILE, e);
        }
        super.start();
    }

    /**
     * The URL of a path, e.g. getUrl("syncronex/authorize") = http://127.0.0.1:40123/syncronex/authorize.
     */
    public String getUrl(String path) {
        return getBaseUrl() + "/" + path;
    }

    /**
     * The requests so far, oldest first, as "path action".
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Whether the user has a subscription: never, here.
     */
    protected boolean isSubscribed(String user) {
        return false;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            Map<String, String> form = parsePairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = form.containsKey("action") ? form.get("action") : "";
            requests.add(exchange.getRequestURI().getPath() + " " + action);

            if ("login".equals(action)) {
                String user = form.get("username");
                String password = passwords.get(user);
                if (password == null || !password.equals(form.get("password"))) {
                    send(exchange, 401, null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                users.put(token, user);
                send(exchange, 200, new JSONObject().put("token", token).put("user", user).put("subscribed", isSubscribed(user)));
            } else if ("authorize".equals(action)) {
                String user = users.get(form.get("token"));
                if (user == null) {
                    send(exchange, 401, null);
                    return;
                }
                send(exchange, 200, new JSONObject().put("subscribed", isSubscribed(user)));
            } else if ("logout".equals(action)) {
                users.remove(form.get("token"));
                send(exchange, 200, new JSONObject());
            } else {
                send(exchange, 400, null);
            }
        } catch (JSONException e) {
            send(exchange, 500, null);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }
}
