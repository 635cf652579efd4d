/*
 * Stand-in for the app's update server, which can't be had here. It answers the four calls of
 * ApiService from the files it is given and serves the files themselves (a Range of bytes=N-
 * within the file gets 206 and the rest of it, as an HTTP file server does):
 *
 *   java stubs/updateserver/UpdateServer.java PORT FOLDER BRANCH...
 *
 * FOLDER holds one subfolder a branch, each with update files named by version code (3.apk).
 * Only the JDK's own HTTP server is used.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class UpdateServer {
    private static final String DOWNLOAD = "/download/";
    private static final String APK = "application/vnd.android.package-archive";

    public static void main(String[] args) throws IOException {
        String[] branches = new String[args.length - 2];
        System.arraycopy(args, 2, branches, 0, branches.length);
        start(Integer.parseInt(args[0]), new File(args[1]), branches);
        System.out.println("update server on port " + args[0]);
    }

    public static HttpServer start(int port, File folder, String... branches) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                exchange.getRequestBody().readAllBytes();
                answer(exchange, folder, branches);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder, String[] branches) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String value = query.contains("=") ? URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8) : "";
        switch (path) {
            case "/getBranches":
                json(exchange, branches);
                return;
            case "/getLastVersion": {
                File last = null;
                for (File file : updates(folder, value, branches)) {
                    if (last == null || versionOf(file) > versionOf(last)) last = file;
                }
                if (last == null) notFound(exchange);
                else json(exchange, String.valueOf(versionOf(last)));
                return;
            }
            case "/getLink":
                for (String branch : branches) {
                    for (File file : updates(folder, branch, branches)) {
                        if (String.valueOf(versionOf(file)).equals(value)) {
                            json(exchange, "http://" + exchange.getRequestHeaders().getFirst("Host") + DOWNLOAD + branch + "/" + file.getName());
                            return;
                        }
                    }
                }
                notFound(exchange);
                return;
            case "/getMD5": {
                File file = fileOf(folder, URI.create(value).getPath(), branches);
                if (file == null) {
                    notFound(exchange);
                    return;
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                    hex.append(String.format("%02x", b));
                }
                json(exchange, hex.toString());
                return;
            }
            default: {
                // The file itself, whatever the method, or its rest from a Range of bytes=N-.
                File file = fileOf(folder, path, branches);
                if (file == null) {
                    notFound(exchange);
                    return;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Only a Range of the form bytes=N- is honoured: bytes=N-M, suffix ranges and
                // several ranges all get a plain 200 with the whole file, which HTTP allows a
                // server to do. A start of 0, or one at or past the file's end, also gets 200 with
                // the whole file, whereas an HTTP file server sends 416 for a start past the end.
                // For example, bytes=5- on a 3-byte file gets all 3 bytes with 200.
                int from = range != null && range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
                if (from > 0 && from < bytes.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                    send(exchange, 206, APK, Arrays.copyOfRange(bytes, from, bytes.length));
                } else {
                    send(exchange, 200, APK, bytes);
                }
            }
        }
    }

    /** The update files of a known branch; none for an unknown one. */
    private static List<File> updates(File folder, String branch, String[] branches) {
        List<File> files = new ArrayList<>();
        if (!List.of(branches).contains(branch)) return files;
        File[] all = new File(folder, branch).listFiles();
        if (all == null) return files;
        for (File file : all) {
            if (file.isFile() && versionOf(file) >= 0) files.add(file);
        }
        return files;
    }

    /** The version code in the file's name, or -1. */
    private static long versionOf(File file) {
        String name = file.getName();
        int dot = name.indexOf('.');
        try {
            return Long.parseLong(dot < 0 ? name : name.substring(0, dot));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The file that a download path names, or null. */
    private static File fileOf(File folder, String path, String[] branches) {
        if (path == null || !path.startsWith(DOWNLOAD)) return null;
        String[] parts = path.substring(DOWNLOAD.length()).split("/");
        if (parts.length != 2) return null;
        for (File file : updates(folder, parts[0], branches)) {
            if (file.getName().equals(parts[1])) return file;
        }
        return null;
    }

    private static void json(HttpExchange exchange, String... values) throws IOException {
        StringBuilder out = new StringBuilder("[");
        for (String value : values) {
            if (out.length() > 1) out.append(',');
            out.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        send(exchange, 200, "application/json", out.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
