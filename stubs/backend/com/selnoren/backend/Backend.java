/*
 * Stand-in for the app's backend server, which is not in this repository: a small HTTP server on loopback
 * (the JDK's com.sun.net.httpserver) that keeps its data in memory, seeded from stubs/backend/seed.json, and
 * answers each endpoint the app calls from the stored data and the request. Uploaded files are kept in a
 * temporary folder and served back under /uploads/ (the app's IMAGE_URL).
 */
package com.selnoren.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A part of a multipart request that carried a file. */
    public static class Part {
        public String filename;
        public byte[] data;
    }

    public static class Request {
        public final String path;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, List<Part>> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        /** The field's (last) value, or "" when it was not sent. */
        public String field(String name) {
            List<String> values = fields.get(name);
            return values == null ? "" : values.get(values.size() - 1);
        }

        public boolean has(String name) {
            return fields.containsKey(name);
        }
    }

    public final JsonObject seed;
    public final LoginApi login;
    public final AttendanceApi attendance;
    public final FarmerApi farmers;
    public final OutletApi outlet;
    public final PlotApi plots;
    public final StockApi stock;
    public final Path uploads;
    /** Every request answered, in order; tests read what the app sent. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;
    private final Gson gson = new Gson();

    public Backend(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        uploads = Files.createTempDirectory("backend-uploads");
        login = new LoginApi(this);
        attendance = new AttendanceApi(this);
        new InfoApi(this);
        new GeoApi(this);
        new SignatureApi(this);
        new ExpenseApi(this);
        new LeaveApi(this);
        new CatalogueApi(this);
        new OrderApi(this);
        farmers = new FarmerApi(this);
        outlet = new OutletApi(this);
        plots = new PlotApi(this);
        stock = new StockApi(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::answer);
        server.createContext("/uploads/", this::serveFile);
        server.start();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String imageUrl() {
        return "http://127.0.0.1:" + port() + "/uploads/";
    }

    /** The {status, message, result} answer that the Retrofit screens read (model.BaseRetroResponse). */
    public static Map<String, Object> reply(boolean status, String message, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("result", result);
        return reply;
    }

    /** The requests that reached one endpoint. */
    public List<Request> calls(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** Keeps an uploaded file under the given folder of /uploads/ and returns its name. */
    public String save(String folder, Part part) throws IOException {
        return save(folder, part.filename, part.data);
    }

    public String save(String folder, String name, byte[] data) throws IOException {
        Path dir = uploads.resolve(folder);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), data);
        return name;
    }

    /** A 48x48 PNG all in one colour, for the pictures the seed names. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Handler handler = routes.get(path);
        if (handler == null) {
            send(exchange, 404, "{\"status\":\"not_found\"}");
            return;
        }
        try {
            Request request = new Request(path);
            read(exchange, request);
            requests.add(request);
            Object reply = handler.handle(request);
            send(exchange, 200, reply instanceof String ? (String) reply : gson.toJson(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"status\":\"error\"}");
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = uploads.resolve(exchange.getRequestURI().getPath().substring("/uploads/".length())).normalize();
        if (!file.startsWith(uploads) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void read(HttpExchange exchange, Request request) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            readForm(query, request);
        }
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), request);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), request);
        }
    }

    private static void readForm(String form, Request request) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            request.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void readMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                Part part = new Part();
                part.filename = Paths.get(filename).getFileName().toString();
                part.data = content;
                request.files.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
            } else if (name != null) {
                request.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the stand-in on its own: java ... com.selnoren.backend.Backend [port] */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }
}
