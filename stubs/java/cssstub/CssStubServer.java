// Stands in for the remote host of a style sheet that the CSS diagnostics screen fetches (a URL the
// user types there), which can't be had here: a small HTTP server on 127.0.0.1 that answers every
// GET with the style sheet text it was given.
package cssstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /&lt;anything&gt; answers 200 with the current style sheet (text/css). The requests are counted.
 */
public class CssStubServer {

    private final AtomicInteger requests = new AtomicInteger();
    private volatile String css = "";
    private HttpServer server;

    /**
     * Starts serving on a free port of 127.0.0.1.
     */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = css.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/css; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The text the following requests get. */
    public void setCss(String css) {
        this.css = css;
    }

    /** The style sheet's URL, e.g. http://127.0.0.1:PORT/flexible_ui.css. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/flexible_ui.css";
    }

    public int getRequestCount() {
        return requests.get();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
