/*
 * Stand-in web server for the web cams and sites that Jacamerops and its programs name (cams,
 * cam-list downloads, the easter-egg text). It is no part of the program: it serves the files
 * that the person running it lays out, so those jobs run on this machine without the network.
 *
 *   java stubs/CamServer.java DIR PORT
 *
 * Listens on localhost only and serves DIR/<path of the request>, whatever host the request names,
 * so it answers both as the program's HTTP proxy and directly. A folder whose name ends in .mjpg
 * is sent as a multipart/x-mixed-replace stream of its JPEG files, one a second; a folder holding
 * a file .auth with name:password asks for HTTP Basic login.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class CamServer {
    static final String BOUNDARY = "camframe";
    static final int MAX_FRAMES = 600;
    static File root;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/CamServer.java DIR PORT");
            System.exit(1);
        }
        root = new File(args[0]).getCanonicalFile();
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", CamServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("serving " + root + " on localhost:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            File file = new File(root, path == null ? "" : path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.exists()
                    || file.getName().equals(".auth")) {
                send(ex, 404, "text/html", ("<html><head><title>404 Not Found</title></head><body>"
                    + "<h1>Not Found</h1><p>" + path + " is not here.</p></body></html>").getBytes());
                return;
            }
            File auth = new File(file.isDirectory() ? file : file.getParentFile(), ".auth");
            if (auth.isFile() && !authorized(ex, auth)) {
                ex.getResponseHeaders().set("WWW-Authenticate",
                    "Basic realm=\"" + auth.getParentFile().getName() + "\"");
                send(ex, 401, "text/html", "<html><body><h1>Login required</h1></body></html>".getBytes());
                return;
            }
            if (file.isDirectory() && file.getName().endsWith(".mjpg")) {
                stream(ex, file);
            } else if (file.isFile()) {
                ex.getResponseHeaders().set("Last-Modified", httpDate(file.lastModified()));
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/html", "<html><body><h1>Not a file</h1></body></html>".getBytes());
            }
        } finally {
            ex.close();
        }
    }

    static boolean authorized(HttpExchange ex, File auth) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return false;
        String given = new String(Base64.getDecoder().decode(header.substring(6).trim()),
            StandardCharsets.UTF_8);
        return given.equals(new String(Files.readAllBytes(auth.toPath()), StandardCharsets.UTF_8).trim());
    }

    /** sends the JPEG files of the folder in turn, one a second, until the client closes */
    static void stream(HttpExchange ex, File dir) throws IOException {
        File[] frames = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
        Arrays.sort(frames);
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = 0; i < MAX_FRAMES && frames.length > 0; i++) {
                byte[] data = Files.readAllBytes(frames[i % frames.length].toPath());
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: "
                    + data.length + "\r\n\r\n").getBytes());
                out.write(data);
                out.write("\r\n".getBytes());
                out.flush();
                Thread.sleep(1000);
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes());
        } catch (IOException | InterruptedException closed) {
            // the client went away
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".htm") || n.endsWith(".html")) return "text/html";
        return "text/plain";
    }

    static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
