package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's server, which can't be had.
 * <P>
 * 本地替身服务端：监听 localhost:18089，按目录文件 catalogue.properties 和请求内容回答
 * AisApkServlet、UpgradeScriptServlet、ApkAmountServlet、LogsServlet，并提供 /apk/ 下的 APK 下载。
 * 目录所在文件夹：系统属性 stub.dir，未设置时为工作目录下的 stubs/server。
 * <P>
 * 单独运行：java stubs/server/StubServer.java（在项目根目录下）；测试中调用 StubServer.start()。
 */
public class StubServer {

    private static final int PORT = 18089;
    private static HttpServer server;
    /**
     * 每个包的使用次数
     */
    private static final Map<String, Integer> USE_COUNTS = new ConcurrentHashMap<>();
    /**
     * 收到的点击日志，每条为表单字段（packageName, scriptid, mark, markInfo）
     */
    private static final List<Map<String, String>> CLICKS = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer listening on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }

    /**
     * 启动服务，每个 JVM 只启动一次
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /**
     * 到目前为止服务端收到的点击日志（副本）
     */
    public static List<Map<String, String>> clicks() {
        synchronized (CLICKS) {
            return new ArrayList<>(CLICKS);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.startsWith("/apk/")) {
                Path apk = dir.resolve("apk").resolve(path.substring("/apk/".length()));
                if (!Files.isRegularFile(apk)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] bytes = Files.readAllBytes(apk);
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(exchange, bytes);
            } else {
                // 其它 GET（如 "/"）只用于读取 Date 头
                send(exchange, new byte[0]);
            }
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Properties catalogue = new Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("catalogue.properties"), StandardCharsets.UTF_8)) {
            catalogue.load(reader);
        }
        String apkUrlFront = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/";
        String answer;
        switch (path) {
            case "/AisApkServlet": {
                String verNo = form.getOrDefault("verNo", "");
                if (verNo.isEmpty()) {
                    answer = "verNo is null";
                } else if (compareVersions(verNo, catalogue.getProperty("ais.version")) < 0) {
                    answer = apkUrlFront + catalogue.getProperty("ais.apk");
                } else {
                    answer = "script is new!";
                }
                break;
            }
            case "/UpgradeScriptServlet": {
                String prefix = "script." + form.get("packageName") + ".";
                String verNo = form.getOrDefault("verNo", "");
                if (catalogue.getProperty(prefix + "version") == null) {
                    answer = "scriptid object is not!";
                } else if (verNo.isEmpty()) {
                    answer = "verNo is null";
                } else if (compareVersions(verNo, catalogue.getProperty(prefix + "version")) >= 0) {
                    answer = "script is new!";
                } else {
                    answer = apkUrlFront + catalogue.getProperty(prefix + "apk") + ";"
                            + catalogue.getProperty(prefix + "log") + ";" + catalogue.getProperty(prefix + "force");
                }
                break;
            }
            case "/ApkAmountServlet": {
                String code;
                String des;
                String packageName = form.get("packageName");
                if (!form.containsKey("packageName") || !form.containsKey("version")
                        || !form.containsKey("deviceNo") || !form.containsKey("mac")) {
                    code = "001";
                    des = "param error";
                } else if (catalogue.getProperty("script." + packageName + ".version") == null) {
                    code = "002";
                    des = "apk not exist";
                } else {
                    code = "000";
                    des = String.valueOf(USE_COUNTS.merge(packageName, 1, Integer::sum));
                }
                String json = "{\"code\":\"" + code + "\",\"des\":\"" + des + "\"}";
                answer = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
                break;
            }
            case "/LogsServlet":
                synchronized (CLICKS) {
                    CLICKS.add(form);
                }
                answer = "000";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * 解析 application/x-www-form-urlencoded 表单
     */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /**
     * 按数字段比较版本号："1.0" < "1.1" < "1.10"，缺少的段按 0 计
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
