/*
 * Stand-in for the vendor's servers (UrlConfig), which these machines can't reach. One small HTTP
 * server on 127.0.0.1: it answers the activity push from an activities file, where "{server}"
 * stands for this server's own address, serves a plain PNG as the float icon, takes the float
 * click reports and the statistics events, and logs every request (GET /log lists them).
 *
 * Run: java -cp target/classes com.game.usdk.stubs.VendorServer <port> <activities file>
 * and point the SDK at it with -Dusdk.server=http://127.0.0.1:<port>.
 */
package com.game.usdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class VendorServer {

    private static final String SUCCESS = "{\"code\":1,\"msg\":\"success\"";

    private final HttpServer server;
    private final File activitiesFile;
    private final List<String> log = new ArrayList<>();

    public VendorServer(int port, File activitiesFile) throws IOException {
        this.activitiesFile = activitiesFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null && query.contains("a=ys_icon")) {
                    answerPush(exchange);
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/api/v1/gn/pf/platform/activity/click", new Taker("report"));
        server.createContext("/api/v1/gn/app/app_event_analytics", new Taker("statistics"));
        server.createContext("/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record("icon", "");
                send(exchange, 200, "image/png", icon());
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder text = new StringBuilder();
                for (String line : requests()) {
                    text.append(line).append('\n');
                }
                send(exchange, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: VendorServer <port> <activities file>");
            System.exit(2);
        }
        VendorServer vendorServer = new VendorServer(Integer.parseInt(args[0]), new File(args[1]));
        vendorServer.start();
        System.out.println("[vendor] listening on " + vendorServer.getAddress());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every request taken so far, oldest first, as "kind form-body".
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private synchronized void record(String kind, String body) {
        String line = kind + " " + URLDecoder.decode(body, StandardCharsets.UTF_8);
        log.add(line);
        System.out.println("[vendor] " + line);
    }

    private void answerPush(HttpExchange exchange) throws IOException {
        record("push", body(exchange));
        String answer;
        if (activitiesFile.isFile()) {
            String data = new String(Files.readAllBytes(activitiesFile.toPath()), StandardCharsets.UTF_8);
            answer = SUCCESS + ",\"data\":" + data.replace("{server}", getAddress()) + "}";
        } else {
            answer = "{\"code\":-1,\"msg\":\"no activities file " + activitiesFile.getName() + "\"}";
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private class Taker implements HttpHandler {
        private final String kind;

        Taker(String kind) {
            this.kind = kind;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            record(kind, body(exchange));
            send(exchange, 200, "application/json; charset=utf-8", (SUCCESS + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A plain 64x64 orange square.
     */
    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF8200));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
