// Shared by the stand-in servers of stubs/java (weather, paywall, short links, style sheet): a small
// HTTP server on a free port of 127.0.0.1 that hands every request to its subclass.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's life (start, stop, base URL) and the plain parts of a request: the answer and the
 * name=value pairs of a query or form.
 */
public abstract class LoopbackServer {
    private HttpServer server;

    /** Answers one request. */
    protected abstract void answer(HttpExchange exchange) throws IOException;

    /**
     * Starts serving on a free port of 127.0.0.1.
     */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    protected String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers with the status and body (none when the body is empty) of that content type. */
    protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The decoded name=value pairs of a query or form body (null: none); a name alone gets "". */
    protected static Map<String, String> parsePairs(String text) throws UnsupportedEncodingException {
        Map<String, String> pairs = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                pairs.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return pairs;
    }
}
