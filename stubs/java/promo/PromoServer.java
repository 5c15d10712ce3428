/*
 * Stand-in for the two promoted-app servers that the app posts to (MainActivity.link and
 * SelectBackgroundActivity.frontlink), which can't be had here. A POST on either path, with the
 * form field "packagename", is answered with {"data":[{"app_name":..,"package_name":..,"app_icon":..}]}
 * built from catalogue.tsv (app name, package name, icon file; one app a line), leaving out the
 * app that asks; GET /icons/NAME serves the icons that the app_icon addresses name.
 * Run by hand: java -cp target/classes promo.PromoServer [folder [port]] (default stubs/promo, 80).
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class PromoServer {

    public static final String[] PATHS = {"/LoveVideoMaker/lovevideomaker.php", "/dialogbox.php"};

    private final File folder;
    private final HttpServer server;

    public PromoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : PATHS) {
            server.createContext(path, this::answerPromotedApps);
        }
        server.createContext("/icons/", this::answerIcon);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerPromotedApps(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String asking = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "packagename");
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringBuilder json = new StringBuilder("{\"data\":[");
        List<String> lines = Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] app = line.split("\t");
            if (app.length < 3 || app[1].equals(asking)) {
                continue;
            }
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"app_name\":\"").append(quote(app[0]))
                    .append("\",\"package_name\":\"").append(quote(app[1]))
                    .append("\",\"app_icon\":\"").append(quote(iconBase + app[2])).append("\"}");
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void answerIcon(HttpExchange exchange) throws IOException {
        File icon = new File(new File(folder, "icons"), new File(exchange.getRequestURI().getPath()).getName());
        if (icon.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/promo");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new PromoServer(folder, port).start();
        System.out.println("promoted-app stand-in on 127.0.0.1:" + port);
    }
}
