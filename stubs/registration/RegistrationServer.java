// Stand-in for the registration (licence) server: an HTTP server that refuses every request with
// "403 refused". It never grants a licence or a trial and sends no licence data.
//
// Usage: java registration.RegistrationServer [port ...]   (default: 80 443, the ports that
// Registration's URLs name; ports below 1024 need root). Binds 127.0.0.1.
package registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RegistrationServer {
    private final int requestedPort;
    private HttpServer server;
    private int requests;
    private String lastQuery;

    /** Port 0 picks a free port. */
    public RegistrationServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        String[] ports = args.length > 0 ? args : new String[] {"80", "443"};
        for (int i = 0; i < ports.length; i++) {
            RegistrationServer s = new RegistrationServer(Integer.parseInt(ports[i]));
            s.start();
            System.out.println("registration: refusing every request on 127.0.0.1:" + s.port());
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (RegistrationServer.this) {
                    requests++;
                    lastQuery = exchange.getRequestURI().getRawQuery();
                }
                InputStream in = exchange.getRequestBody();
                while (in.read() >= 0) {
                    // drain any body
                }
                byte[] body = "refused".getBytes("US-ASCII");
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(403, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public synchronized int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** How many requests have been refused so far. */
    public synchronized int requests() {
        return requests;
    }

    /** The raw query string of the last request, or null. */
    public synchronized String lastQuery() {
        return lastQuery;
    }
}
