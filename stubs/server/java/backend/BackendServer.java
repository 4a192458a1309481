// Stand-in for the app's backend (the PHP endpoints behind unnamed.ApiClient): a plain HTTP server on
// 127.0.0.1 that answers every path and action in the app's envelope {"code", "message", "data"}.
// The data of a read comes from the JSON file data/<script>/<action>.json (the script without
// ".php"); an action with no data file gets a plain success envelope. A file upload is kept and
// answered with its url; /files/... serves bytes. Every request is printed as one line and kept in
// memory (requests()) for the tests. The port is the one of base_url in server.properties.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** The success code of the envelope; 400 is the backend's "no data / not done" answer. */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILED = 400;

    /** One file part of a multipart request. */
    public static class FilePart {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        FilePart(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }

        public int size() {
            return bytes.length;
        }
    }

    /** One request as the app sent it. */
    public static class Request {
        public final String method;
        /** The path without its leading slash, e.g. "index.php". */
        public final String path;
        /** The path without ".php", e.g. "index": the folder of its data files. */
        public final String script;
        public final String action;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final List<FilePart> files;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                List<FilePart> files) {
            this.method = method;
            this.path = path;
            this.script = path.endsWith(".php") ? path.substring(0, path.length() - 4) : path;
            this.action = query.get("action");
            this.query = query;
            this.form = form;
            this.files = files;
        }

        /** A parameter from the form body, else from the query. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder();
            line.append(method).append(" /").append(path).append(" action=").append(action);
            Map<String, String> rest = new LinkedHashMap<>(query);
            rest.remove("action");
            line.append(" query=").append(rest).append(" form=").append(form);
            if (!files.isEmpty()) {
                line.append(" files=[");
                for (int i = 0; i < files.size(); i++) {
                    FilePart file = files.get(i);
                    line.append(i == 0 ? "" : ", ").append(file.name).append('=').append(file.filename)
                            .append(" (").append(file.size()).append(" bytes)");
                }
                line.append(']');
            }
            return line.toString();
        }
    }

    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Answers set by a test for script/action, instead of the data file. */
    private static final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());
    /** Uploaded files by their path under /files/. */
    private static final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private static HttpServer server;
    private static ExecutorService executor;
    private static File dataDir;
    private static String baseUrl;
    private static int uploadCount;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingsPort();
        File data = args.length > 1 ? new File(args[1]) : new File("stubs/server/data");
        start(port, data);
        System.out.println("backend stand-in on " + baseUrl + " (data " + data.getPath() + ")");
    }

    /** Starts on the port of server.properties with the data in stubs/server/data. */
    public static void start() throws IOException {
        start(settingsPort(), new File("stubs/server/data"));
    }

    public static synchronized void start(int port, File data) throws IOException {
        if (server != null) {
            return;
        }
        dataDir = data;
        baseUrl = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", new byte[0]);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request for this script ("index", "common", ...) and action, or null. */
    public static Request lastRequest(String script, String action) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            Request request = all.get(i);
            if (request.script.equals(script) && action.equals(request.action)) {
                return request;
            }
        }
        return null;
    }

    /** Answers script/action with this envelope code and message (no data) until reset(). */
    public static void reply(String script, String action, int code, String message) {
        replies.put(script + "/" + action, envelope(code, message, null));
    }

    /** Answers script/action with a success envelope holding this JSON data until reset(). */
    public static void replyData(String script, String action, String json) {
        replies.put(script + "/" + action, envelope(CODE_SUCCESS, "ok", json));
    }

    /** Forgets the requests received and the answers set by reply(). */
    public static void reset() {
        requests.clear();
        replies.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("files/")) {
            byte[] bytes = fileBytes(path);
            System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + bytes.length + " bytes");
            boolean picture = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            send(exchange, 200, picture ? "image/png" : "application/octet-stream", bytes);
            return;
        }
        Map<String, String> query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = new LinkedHashMap<>();
        List<FilePart> files = new ArrayList<>();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(contentType), form, files);
        }
        Request request = new Request(exchange.getRequestMethod(), path, query, form, files);
        requests.add(request);
        System.out.println(request);
        send(exchange, 200, "application/json; charset=utf-8", answer(request).getBytes(StandardCharsets.UTF_8));
    }

    private static String answer(Request request) throws IOException {
        String reply = replies.get(request.script + "/" + request.action);
        if (reply != null) {
            return reply;
        }
        if (!request.files.isEmpty() && request.action != null && request.action.endsWith("upfile")) {
            // An upload (upfile, testupfile): the file is kept and its url, relative to the base
            // url, is the answer.
            FilePart file = request.files.get(0);
            String url;
            synchronized (uploads) {
                url = "files/upload/" + (++uploadCount) + "/" + file.filename;
                uploads.put(url, file.bytes);
            }
            String cccid = request.param("cccid");
            return envelope(CODE_SUCCESS, "ok", "{\"url\":" + quote(url) + ",\"cccid\":" + quote(cccid == null ? "" : cccid) + "}");
        }
        File data = new File(dataDir, request.script + "/" + request.action + ".json");
        String page = request.param("page");
        if (page != null && !page.equals("1") && !page.equals("0") && data.isFile()) {
            // Later pages have their own file (<action>.page2.json, ...); past them there is no more.
            data = new File(dataDir, request.script + "/" + request.action + ".page" + page + ".json");
            if (!data.isFile()) {
                return envelope(CODE_FAILED, "没有更多数据了", null);
            }
        }
        if (data.isFile()) {
            String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
            return envelope(CODE_SUCCESS, "ok", json.trim().replace("${base_url}", baseUrl));
        }
        return envelope(CODE_SUCCESS, "ok", null);
    }

    private static String envelope(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** An upload, else a file under data/files, else a picture (for image names) or plain bytes. */
    private static byte[] fileBytes(String path) throws IOException {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            return uploaded;
        }
        File file = new File(dataDir, path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        String name = path.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")
                || name.endsWith(".gif")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static Map<String, String> parseUrlEncoded(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart body into text fields (form) and file parts (those with a filename). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<FilePart> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next - 2; // CRLF before the next delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd > 0 && headersEnd < partEnd) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = new byte[partEnd - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String disposition = "";
                for (String header : headers.split("\r\n")) {
                    if (header.toLowerCase().startsWith("content-disposition:")) {
                        disposition = header.substring("content-disposition:".length());
                    }
                }
                Matcher name = NAME.matcher(disposition);
                Matcher filename = FILENAME.matcher(disposition);
                String partName = name.find() ? name.group(1) : "";
                if (filename.find()) {
                    files.add(new FilePart(partName, filename.group(1), content));
                } else {
                    form.put(partName, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The port of base_url in the built server.properties on the class path. */
    private static int settingsPort() throws IOException {
        Properties settings = new Properties();
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("server.properties");
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        return URI.create(settings.getProperty("base_url")).getPort();
    }
}
