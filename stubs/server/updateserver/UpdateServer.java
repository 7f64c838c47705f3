/*
 * Stand-in for the lesson update server (https://updates.example/updates/), which is not here.
 * It serves a folder over HTTP on this machine: /updates/updates.json maps each quarter zip in the
 * folder to the metadata the zip carries under meta/, and /updates/<name> is that zip.
 *
 * Start: java updateserver.UpdateServer <folder> [port]; point the app at the printed URL with
 * the updates.url system property.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateServer {
    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/updates/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/updates/".length());
        byte[] body = null;
        if (name.equals("updates.json")) {
            body = listing().getBytes(StandardCharsets.UTF_8);
        } else {
            File quarter = new File(folder, name);
            if (!name.contains("/") && quarter.isFile()) {
                body = Files.readAllBytes(quarter.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * {"name.zip": {lang, start, end, weeks, version}, ...} for the zips in the folder now.
     */
    String listing() throws IOException {
        StringBuilder json = new StringBuilder("{");
        File[] zips = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (zips != null) {
            Arrays.sort(zips);
            for (File zip : zips) {
                String meta = meta(zip);
                if (meta != null) {
                    json.append(json.length() > 1 ? "," : "")
                            .append('"').append(zip.getName().replace("\\", "\\\\").replace("\"", "\\\"")).append("\":")
                            .append(meta);
                }
            }
        }
        return json.append('}').toString();
    }

    private static String meta(File zip) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.getName().startsWith("meta/") && !entry.isDirectory()) {
                    try (InputStream in = file.getInputStream(entry)) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    }
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }
}
