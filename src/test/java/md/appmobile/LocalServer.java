package md.appmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The servers that the code names (.example hosts) played on 127.0.0.1: every https request of this
 * JVM is routed to the server started last. Records each request and answers with status and body.
 */
public final class LocalServer implements AutoCloseable {

    public static final class Received {
        public final String method;
        public final String uri;
        public final byte[] body;

        Received(String method, String uri, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        /**
         * ISO-8859-1 maps each byte to exactly one char, so an index in this text equals the byte
         * offset in body.
         */
        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * System property holding the live port; its presence also marks the handler factory as
     * already installed.
     */
    private static final String PORT = "localserver.port";
    private final HttpServer server;
    public final LinkedBlockingQueue<Received> requests = new LinkedBlockingQueue<>();
    /**
     * Set by the test thread and read by the server thread on each request, hence volatile.
     */
    public volatile int status = 200;
    public volatile String body = "";

    public LocalServer() throws IOException {
        routeHttpsHere();
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestBody().readAllBytes()));
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; 0 would announce a chunked one.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The factory reads this property on every connection, so a server started later takes
        // over the routing.
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    private static synchronized void routeHttpsHere() {
        // setURLStreamHandlerFactory may be set only once per JVM, so later instances skip it and
        // only update the port.
        if (System.getProperty(PORT) != null) {
            return;
        }
        // Returning null for any other protocol leaves its default handler in use.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps path and query; the scheme and host of the original URL are
                // dropped.
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
            }
        });
    }

    /** The next request, waiting for it while the main looper runs. */
    public Received take() throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 seconds, idling the main looper between them so
        // main-thread work that sends the request can run.
        for (int i = 0; i < 200; i++) {
            Received received = requests.poll(50, TimeUnit.MILLISECONDS);
            if (received != null) {
                return received;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no request reached the local server");
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same budget of 200 rounds of 50 ms; the final check lets a condition that turned true on
        // the last round pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    @Override
    public void close() {
        // Stops at once; the port property and the factory stay in place for the next instance.
        server.stop(0);
    }
}
