// Stand-in for the web servers the code talks to (networks' APIs, OBB download host, image hosts): answers set by tests.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One server per JVM (per class loader): start(hosts) sends http and https requests for those hosts to
 * http://127.0.0.1:port/host/path; other hosts go to the JDK's own handlers. Unanswered paths get 404.
 */
public final class WebServer {
    private static final String PORT = "webserver.port", HOSTS = "webserver.hosts", INSTALLED = "webserver.factory";

    public static final class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final Map<String, Answer> sAnswers = new LinkedHashMap<String, Answer>();
    private static final List<Request> sRequests = new ArrayList<Request>();
    private static HttpServer sServer;

    private WebServer() {}

    /** Starts the server (once) and redirects these hosts to it. */
    public static synchronized void start(String... hosts) throws IOException {
        Set<String> all = new LinkedHashSet<String>(Arrays.asList(System.getProperty(HOSTS, "").split(",")));
        all.addAll(Arrays.asList(hosts));
        all.remove("");
        System.setProperty(HOSTS, String.join(",", all));
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", exchange -> {
                String[] hostPath = exchange.getRequestURI().getRawPath().substring(1).split("/", 2);
                String path = "/" + (hostPath.length > 1 ? hostPath[1] : "");
                InputStream in = exchange.getRequestBody();
                Answer answer;
                synchronized (WebServer.class) {
                    sRequests.add(new Request(exchange.getRequestMethod(), hostPath[0], path,
                            exchange.getRequestURI().getRawQuery(), new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    answer = find(hostPath[0] + path, exchange.getRequestURI().getRawQuery());
                }
                exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            });
            sServer.start();
            System.setProperty(PORT, String.valueOf(sServer.getAddress().getPort()));
        }
        if (System.getProperty(INSTALLED) == null) {
            System.setProperty(INSTALLED, "true");
            final URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!Arrays.asList(System.getProperty(HOSTS).split(",")).contains(u.getHost()))
                        return new URL(protocol.equals("http") ? http : https, u.toString()).openConnection();
                    // Unlike a real https host, an https URL for a redirected host is opened here
                    // as plain http to 127.0.0.1. No TLS handshake or certificate check happens,
                    // and the connection is not an HttpsURLConnection.
                    return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT) + "/" + u.getHost() + u.getFile())
                            .openConnection();
                }
            });
        }
    }

    /** The answer of the first "path?params" whose params are all in the query, else of the path, else 404. */
    private static Answer find(String hostPath, String query) {
        List<String> params = Arrays.asList(query == null ? new String[0] : query.split("&"));
        for (Map.Entry<String, Answer> entry : sAnswers.entrySet()) {
            String[] key = entry.getKey().split("\\?", 2);
            if (key.length == 2 && key[0].equals(hostPath) && params.containsAll(Arrays.asList(key[1].split("&"))))
                return entry.getValue();
        }
        return sAnswers.getOrDefault(hostPath, new Answer(404, new byte[0]));
    }

    /**
     * Answers requests for host + path with this status and body; a path given as "path?a=1&b=2" answers only
     * requests whose raw query holds those params (in any order, among others), before the plain path's answer.
     */
    public static synchronized void answer(String host, String path, int status, byte[] body) {
        sAnswers.put(host + path, new Answer(status, body));
    }

    public static void answer(String host, String path, int status, String body) {
        answer(host, path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Every request so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<Request>(sRequests);
    }

    /** Forgets the answers and the log. */
    public static synchronized void clear() {
        sAnswers.clear();
        sRequests.clear();
    }
}
