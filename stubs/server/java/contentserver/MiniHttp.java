// Part of the content server stand-in (stubs/server): its minimal HTTP server.
package contentserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A minimal HTTP/1.1 server on a ServerSocket: one request per connection (answered with "Connection: close"),
 * request bodies by Content-Length. Used instead of the JDK's HttpServer, which reads a request target such as
 * "//getdbnoimages.ashx?..." (the app sends it) as an authority and cannot route it. The request target is taken
 * as everything between the method and the HTTP version, so a raw space in a query value does no harm.
 */
final class MiniHttp {

    /** A received request. Header names are lower-cased. */
    static final class Request {
        final String method;
        /** The path as sent (not decoded), e.g. "//getdbnoimages.ashx". */
        final String path;
        /** The query as sent (not decoded), or null. */
        final String rawQuery;
        final Map<String, String> headers;
        final byte[] body;

        Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A response to send. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Answers a request. */
    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final Handler handler;

    MiniHttp(String host, int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port), 50);
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "contentserver-worker");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::accept, "contentserver-" + socket.getLocalPort());
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        workers.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (SocketException e) {
                return; // closed by stop()
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            // A malformed request line closes the connection with no answer, where an HTTP/1.1
            // server would normally reply 400.
            if (requestLine == null || requestLine.indexOf(' ') == requestLine.lastIndexOf(' ')) {
                return; // not "METHOD target VERSION"
            }
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String method = requestLine.substring(0, first).toUpperCase(Locale.ROOT);
            String target = requestLine.substring(first + 1, last).trim();
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // A header that appears twice keeps only its last value in this map, whereas
                    // HTTP treats repeated fields of one name as a single comma-separated list.
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[0];
            // A body sent with Transfer-Encoding: chunked is not read here and the request gets an
            // empty body, whereas an HTTP/1.1 server has to decode chunked transfer coding.
            String length = headers.get("content-length");
            if (length != null) {
                body = new byte[Integer.parseInt(length)];
                int read = 0;
                while (read < body.length) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            int q = target.indexOf('?');
            Request request = new Request(method, q < 0 ? target : target.substring(0, q),
                    q < 0 ? null : target.substring(q + 1), headers, body);
            Response response;
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(s.getOutputStream(), response);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage; nothing to answer
        }
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            default: return "Status " + status;
        }
    }
}
