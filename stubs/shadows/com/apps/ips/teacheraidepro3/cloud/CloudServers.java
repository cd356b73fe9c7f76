// Stand-in for the cloud services' servers (Google Drive, Gmail, Classroom, Apps Script, Dropbox):
// one small HTTP server on a free loopback port, started anew, empty, at each app start (see
// ShadowKeyStoreApplication), that hands each call to the replacement of the host it was sent to.
// The app's own clients reach it through CloudRoute.
package com.apps.ips.teacheraidepro3.cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class CloudServers {
    private static HttpServer server;
    public static DriveServer drive;
    public static DropboxServer dropbox;
    public static GmailServer gmail;
    public static ClassroomServer classroom;
    public static ScriptServer script;

    private CloudServers() {
    }

    /** Stops the last app start's server and serves empty replacements on a new port. */
    public static synchronized void start() {
        if (server != null) {
            server.stop(0);
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        drive = new DriveServer();
        dropbox = new DropboxServer();
        gmail = new GmailServer();
        classroom = new ClassroomServer();
        script = new ScriptServer();
        server.createContext("/", CloudServers::dispatch);
        server.start();
        System.setProperty("cloud.port", Integer.toString(server.getAddress().getPort()));
        CloudRoute.install();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        Call call = new Call(exchange, path.substring(1, slash), path.substring(slash));
        try {
            switch (call.host) {
                case "www.googleapis.com":
                    // Any other API on this host, not just Drive, lands in the Drive replacement.
                    if (call.path.startsWith("/gmail/")) {
                        gmail.serve(call);
                    } else {
                        drive.serve(call);
                    }
                    break;
                case "classroom.googleapis.com":
                    classroom.serve(call);
                    break;
                case "script.googleapis.com":
                    script.serve(call);
                    break;
                case "api.dropboxapi.com":
                case "content.dropboxapi.com":
                    dropbox.serve(call);
                    break;
                default:
                    call.send(404, "text/plain", ("no replacement for " + call.host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure becomes a 500 whose body is the exception's text, not the service's own
            // error format.
            e.printStackTrace();
            call.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its method, the path below the host, the query, headers and (unzipped) body. */
    public static final class Call {
        public final String host, method, path;
        public final Map<String, String> query = new HashMap<>();
        public final Headers headers;
        public final byte[] body;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, String host, String path) throws IOException {
            this.exchange = exchange;
            this.host = host;
            this.method = exchange.getRequestMethod();
            this.path = decode(path);
            this.headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    // A repeated parameter keeps only its last value, while the real APIs read
                    // repeated parameters as a list.
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body = bytes.toByteArray();
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(text());
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void send(int status, JSONObject json) throws IOException {
            send(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void header(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        private static String decode(String text) throws UnsupportedEncodingException {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        }
    }
}
