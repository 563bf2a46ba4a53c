// Stand-in for the Aliyun OSS object server (an outside server that can't be had): a loopback HTTP object
// store. PUT stores a body (path-style /bucket/key, or the bucket from a virtual-host Host header), GET and HEAD
// serve it; a PUT with an x-oss-callback header is answered with {"url": ...} as the callback server would.
// put() stores bytes directly (the LeanCloud replacement's AVFile uploads through it).
package localserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalObjectServer {
    private static LocalObjectServer instance;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final ServerSocket server;

    private LocalObjectServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> handle(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LocalObjectServer");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized LocalObjectServer get() {
        if (instance == null) {
            try {
                instance = new LocalObjectServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public String put(String path, byte[] data) {
        objects.put(path, data);
        return endpoint() + "/" + path;
    }

    private void handle(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String method = request[0];
            // The query string is dropped and no Authorization header is read, so no signature is
            // checked, whereas real OSS refuses unsigned requests to a private bucket.
            String path = URI.create(request[1].split("\\?")[0]).getPath().substring(1);
            String host = headers.get("host") == null ? "" : headers.get("host").split(":")[0];
            if (Character.isLetter(host.isEmpty() ? '0' : host.charAt(0)) && host.contains(".")) {
                path = host.substring(0, host.indexOf('.')) + "/" + path; // virtual-host style: bucket.host
            }
            if (method.equals("PUT")) {
                byte[] data = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                for (int off = 0, n; off < data.length; off += n) {
                    if ((n = in.read(data, off, data.length - off)) < 0) throw new IOException("short body");
                }
                String url = put(path, data);
                String etag = "\"" + md5(data) + "\"";
                // Real OSS posts to the callback server named in x-oss-callback and returns that
                // server's reply; here nothing is called and the reply is built from the object's
                // URL.
                byte[] body = headers.containsKey("x-oss-callback")
                        ? ("{\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8) : new byte[0];
                respond(out, "200 OK", "application/json", body, "ETag: " + etag + "\r\n", true);
            } else if (objects.containsKey(path) && (method.equals("GET") || method.equals("HEAD"))) {
                String type = URLConnection.guessContentTypeFromName(path);
                respond(out, "200 OK", type == null ? "application/octet-stream" : type, objects.get(path),
                        "ETag: \"" + md5(objects.get(path)) + "\"\r\n", method.equals("GET"));
            } else {
                // Any unknown key or other method such as DELETE lands here, and real OSS would
                // send an XML error body instead.
                respond(out, "404 Not Found", "text/plain", "no such object".getBytes(StandardCharsets.UTF_8), "",
                        !method.equals("HEAD"));
            }
        } catch (Exception ignored) {
            // the client went away or sent a request this server does not speak
        }
    }

    private static void respond(OutputStream out, String status, String type, byte[] body, String extra,
                                boolean withBody) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nx-oss-request-id: " + Long.toHexString(System.nanoTime()) + "\r\n" + extra
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
