// Stands in for the remote host of a style sheet that the CSS diagnostics screen fetches (a URL the
// user types there), which can't be had here: a small HTTP server on 127.0.0.1 that answers every
// GET with the style sheet text it was given.
package cssstub;

import com.sun.net.httpserver.HttpExchange;

import stubserver.LoopbackServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /&lt;anything&gt; answers 200 with the current style sheet (text/css). The requests are counted.
 */
public class CssStubServer extends LoopbackServer {

    private final AtomicInteger requests = new AtomicInteger();
    private volatile String css = "";

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        send(exchange, 200, "text/css; charset=utf-8", css.getBytes(StandardCharsets.UTF_8));
    }

    /** The text the following requests get. */
    public void setCss(String css) {
        this.css = css;
    }

    /** The style sheet's URL, e.g. http://127.0.0.1:PORT/flexible_ui.css. */
    public String getUrl() {
        return getBaseUrl() + "/flexible_ui.css";
    }

    public int getRequestCount() {
        return requests.get();
    }
}
