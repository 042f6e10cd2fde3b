// Stands in for the short-link service that push notifications point at (their "seid"), which can't
// be had here: a small HTTP server on 127.0.0.1 that answers each short link of
// stubs/data/short-links.json with a redirect to its long URL.
package shortlinkstub;

import com.sun.net.httpserver.HttpExchange;

import stubserver.LoopbackServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /&lt;code&gt; answers 301 with Location = the long URL of that code in the data file, and 404 for
 * an unknown code. The paths asked for are kept (getRequests).
 */
public class ShortLinkStubServer extends LoopbackServer {
    /** The data file, relative to the project folder: {"code": "long url", ...}. */
    public static final String DEFAULT_DATA_FILE = "stubs/data/short-links.json";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private JSONObject links;

    /**
     * Reads the data file and starts serving on a free port of 127.0.0.1.
     */
    @Override
    public synchronized void start() throws IOException {
        try {
            links = new JSONObject(new String(Files.readAllBytes(new File(DEFAULT_DATA_FILE).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + DEFAULT_DATA_FILE, e);
        }
        super.start();
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String target = links.optString(path.substring(1), null);
        if (target != null) {
            exchange.getResponseHeaders().add("Location", target);
            exchange.sendResponseHeaders(301, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** The short link of a code, e.g. http://127.0.0.1:PORT/n1. */
    public String getLink(String code) {
        return getBaseUrl() + "/" + code;
    }

    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
