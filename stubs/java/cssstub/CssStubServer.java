// Stands in for the remote host of a style sheet that the CSS diagnostics screen fetches (a URL the
// user types there), which can't be had here: a small HTTP server on 127.0.0.1 that serves the
// style sheets of stubs/data/css.
package cssstub;

import com.sun.net.httpserver.HttpExchange;

import stubserver.LoopbackServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /&lt;name&gt; answers 200 with the style sheet of that name in the data folder (text/css), and
 * 404 for a name it does not have. The requests are counted.
 */
public class CssStubServer extends LoopbackServer {
    /** The data folder, relative to the project folder. */
    public static final String DATA_FOLDER = "stubs/data/css";

    private final AtomicInteger requests = new AtomicInteger();

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        File sheet = new File(DATA_FOLDER, exchange.getRequestURI().getPath().substring(1));
        if (sheet.isFile()) {
            send(exchange, 200, "text/css; charset=utf-8", Files.readAllBytes(sheet.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The URL of a style sheet of the data folder, e.g. http://127.0.0.1:PORT/unknown-cells.css. */
    public String getUrl(String name) {
        return getBaseUrl() + "/" + name;
    }

    public int getRequestCount() {
        return requests.get();
    }
}
