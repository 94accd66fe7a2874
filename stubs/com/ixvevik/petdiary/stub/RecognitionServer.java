/*
 * Stand-in of the image-recognition web service that netWorkClass.AuthService calls (token,
 * dish, animal and plant endpoints). The real service can't be reached here and no package
 * recognises images, so this server on 127.0.0.1 (a free port) issues and checks tokens, decodes
 * the posted image and answers in the service's JSON shape with rows computed from the image:
 * its width, height and mean colour pick the names and scores. A bad token, a missing image or
 * one that doesn't decode gets the service's error body.
 *
 * start() starts it once and points AuthService at it through the system property
 * "petdiary.recognition.host"; main() runs it on its own and prints that property.
 */
package com.ixvevik.petdiary.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Unlike the real service, tokens here live only in memory and never expire, whatever expires_in
 * says; stop() drops them all, so old tokens then get the invalid-token error.
 */
public class RecognitionServer {

    public static final String HOST_PROPERTY = "petdiary.recognition.host";
    private static final int EXPIRES_IN = 2592000;

    private static final String[] DISHES = {"红烧肉", "宫保鸡丁", "麻婆豆腐", "西红柿炒鸡蛋", "糖醋排骨", "鱼香肉丝"};
    private static final String[] ANIMALS = {"中华田园犬", "哈士奇", "金毛寻回犬", "英国短毛猫", "布偶猫", "橘猫"};
    private static final String[] PLANTS = {"月季花", "绿萝", "多肉植物", "吊兰", "仙人掌", "君子兰"};

    private static HttpServer sServer;
    private static final Set<String> sTokens = ConcurrentHashMap.newKeySet();
    private static final AtomicLong sLogId = new AtomicLong(System.currentTimeMillis());

    /**
     * Starts the server if it is not running, sets the host property and returns the port.
     */
    public static synchronized int start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new Handler());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            sServer = server;
        }
        int port = sServer.getAddress().getPort();
        System.setProperty(HOST_PROPERTY, "http://127.0.0.1:" + port);
        return port;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sTokens.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("-D" + HOST_PROPERTY + "=" + System.getProperty(HOST_PROPERTY));
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body;
            try {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
                body = answer(exchange.getRequestURI().getPath(), params);
            } catch (RuntimeException e) {
                body = error(282000, "internal error");
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String answer(String path, Map<String, String> params) throws IOException {
        if (path.equals("/oauth/2.0/token")) {
            if (!"client_credentials".equals(params.get("grant_type"))
                    || isEmpty(params.get("client_id")) || isEmpty(params.get("client_secret"))) {
                return "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}";
            }
            String token = "24." + UUID.randomUUID().toString().replace("-", "");
            sTokens.add(token);
            return "{\"access_token\":" + quote(token) + ",\"expires_in\":" + EXPIRES_IN + "}";
        }
        String[] names;
        if (path.equals("/rest/2.0/image-classify/v2/dish")) {
            names = DISHES;
        } else if (path.equals("/rest/2.0/image-classify/v1/animal")) {
            names = ANIMALS;
        } else if (path.equals("/rest/2.0/image-classify/v1/plant")) {
            names = PLANTS;
        } else {
            return error(3, "Unsupported openapi method");
        }
        String token = params.get("access_token");
        if (token == null || !sTokens.contains(token)) {
            return error(110, "Access token invalid or no longer valid");
        }
        String image = params.get("image");
        if (isEmpty(image)) {
            return error(216101, "param image not exist");
        }
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (IllegalArgumentException e) {
            picture = null;
        }
        if (picture == null) {
            return error(216201, "image format error");
        }
        return result(names, names == DISHES, picture);
    }

    /**
     * Three rows: the names start at an index taken from the size and the mean colour, the scores
     * fall from a first score taken from the mean brightness.
     */
    private static String result(String[] names, boolean dish, BufferedImage picture) {
        // Unlike the real service, which names what the image shows, the rows depend only on size
        // and mean colour: a 10x10 image of mean 100 gives start (10 + 10 + 100) % 6 = 0, so the
        // first three names, with scores 0.6667, 0.3333 and 0.2222.
        int w = picture.getWidth();
        int h = picture.getHeight();
        long sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = picture.getRGB(x, y);
                sum += ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
            }
        }
        int mean = (int) (sum / (3L * w * h));
        int start = (w + h + mean) % names.length;
        double score = 0.5 + mean / 600.0;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String name = names[(start + i) % names.length];
            String value = String.format(Locale.US, "%.4f", score / (i + 1));
            if (i > 0) {
                rows.append(',');
            }
            rows.append("{\"name\":").append(quote(name));
            if (dish) {
                // The calorie comes from the pixel count rather than from the dish: a 10x10 image
                // gives 80 + 100 % 400 = 180, then 217 and 254.
                int calorie = 80 + (w * h + i * 37) % 400;
                rows.append(",\"calorie\":").append(quote(String.valueOf(calorie)))
                        .append(",\"has_calorie\":true,\"probability\":").append(quote(value));
            } else {
                rows.append(",\"score\":").append(quote(value));
            }
            rows.append(",\"baike_info\":{\"description\":")
                    .append(quote(name + "，识别自 " + w + "x" + h + " 像素的图片"))
                    .append(",\"image_url\":\"\"}}");
        }
        return "{\"log_id\":" + sLogId.incrementAndGet() + ",\"result_num\":3,\"result\":[" + rows + "]}";
    }

    private static String error(int code, String message) {
        return "{\"error_code\":" + code + ",\"error_msg\":" + quote(message) + "}";
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}
