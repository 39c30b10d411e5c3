/*
 * Stand-in for the log server that LogUpload sends to and for the web server that the in-app
 * updater downloads from, on this machine (127.0.0.1). POST /log?file=NAME stores the body under
 * NAME and prints it; GET /NAME answers with a file given to serve().
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogServer {
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public LogServer(int port, PrintStream out) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            int code = 200;
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("POST".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getRawQuery();
                String name = query != null && query.startsWith("file=")
                        ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : path;
                byte[] body = exchange.getRequestBody().readAllBytes();
                uploads.put(name, body);
                out.println("log server got " + name + " (" + body.length + " bytes)");
            } else if (files.containsKey(path)) {
                answer = files.get(path);
            } else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    public void serve(String name, byte[] content) {
        files.put(name, content);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }
}
