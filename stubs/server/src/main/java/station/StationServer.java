/*
 * Stand-in for the traffic radio station's server, which can't be had: HTTP (the JDK's HttpServer) for
 * /Handle/DataHandle.ashx (answered by Station), the uploaded and seeded files, the APK and the top-article
 * pages, and FTP (Apache FtpServer) for uploads, on the host and ports of server.properties, the settings
 * file the app's DensityUtil reads. Seeded pictures are plain solid-colour placeholders made at start.
 *
 * On its own: main (see the README). In-process: start()/stop(). The other static methods reach the running
 * server through its /station/control path, so they work from any class loader of the JVM (each Robolectric
 * sandbox has its own copy of this class) and against a server started by the README command.
 */
package station;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StationServer {

    /** The path of MySettingActivity.apkUrl. */
    static final String APK_PATH = "/906ftp/Traffic906.apk";

    private static StationServer running;

    private final Properties settings;
    private final JsonObject seed;
    private final Path root, memberDir, publicDir, seededDir;
    private final ExecutorService executor;
    private Station station;
    private HttpServer http;
    private FtpServer ftp;

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server unless one already answers on the settings' HTTP port. */
    public static synchronized void start() throws IOException {
        if (running != null || answers()) {
            return;
        }
        StationServer server = new StationServer();
        server.open();
        running = server;
    }

    /** Stops the server this class started, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** Forgets all members, posts, messages, reports, sign-ups and pushes and seeds the state again. */
    public static void reset() {
        control("reset");
    }

    /** The last check code made for the telephone (the SMS gateway's stand-in), or "". */
    public static String checkCode(String telephone) {
        return control("code", "telephone", telephone);
    }

    /** The member's coins. */
    public static int coins(String telephone) {
        return Integer.parseInt(control("coins", "telephone", telephone));
    }

    /**
     * Adds a host's push, handed out once by GetPushData: type 0 notice, 1 radio text, 2 gift (value = prize
     * ID of the seed), 3 coins (value = count); telephone null for every member.
     */
    public static void addPush(String telephone, int type, String value) {
        control("push", "telephone", telephone == null ? "" : telephone, "type", String.valueOf(type), "value", value);
    }

    /** Registers a member as register would (password as the app's Md5Cipher sends it) with a nickname. */
    public static void addUser(String telephone, String password, String nickname) {
        control("user", "telephone", telephone, "pwd", md5(password), "nickname", nickname);
    }

    /** Stops (false) or starts again (true) taking FTP connections; reset() starts it again. */
    public static void ftpServing(boolean serving) {
        control("ftp", "serving", String.valueOf(serving));
    }

    /** The member's login token, made as login makes it if the member has none. */
    public static String token(String telephone) {
        return control("token", "telephone", telephone);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String line) {
        System.out.println("[station] " + line);
    }

    static Properties settings() {
        Properties p = new Properties();
        try (InputStream in = StationServer.class.getResourceAsStream("/server.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("server.properties not on the classpath", e);
        }
        return p;
    }

    private static String base(Properties s) {
        return "http://" + s.getProperty("host") + ":" + s.getProperty("http.port");
    }

    private static boolean answers() {
        try {
            return "station".equals(call(settings(), "ping"));
        } catch (IOException e) {
            return false;
        }
    }

    private static String control(String cmd, String... keyValues) {
        try {
            return call(settings(), cmd, keyValues);
        } catch (IOException e) {
            throw new IllegalStateException("station server: " + e.getMessage(), e);
        }
    }

    private static String call(Properties s, String cmd, String... keyValues) throws IOException {
        StringBuilder url = new StringBuilder(base(s)).append("/station/control?cmd=").append(cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            url.append('&').append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setConnectTimeout(2000);
        try {
            boolean ok = c.getResponseCode() == 200;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!ok) {
                    throw new IOException(body);
                }
                return body;
            }
        } finally {
            c.disconnect();
        }
    }

    private StationServer() throws IOException {
        settings = settings();
        try (InputStream in = StationServer.class.getResourceAsStream("/station-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        root = Files.createTempDirectory("station906");
        memberDir = Files.createDirectories(root.resolve("member"));
        publicDir = Files.createDirectories(root.resolve("public"));
        seededDir = Files.createDirectories(root.resolve("seeded"));
        Runtime.getRuntime().addShutdownHook(new Thread(this::deleteFiles));
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "station-http");
            t.setDaemon(true);
            return t;
        });
    }

    private void open() throws IOException {
        writeSeededFiles();
        station = new Station(seed, memberDir);
        String host = settings.getProperty("host");
        try {
            http = HttpServer.create(new InetSocketAddress(host, port("http.port")), 0);
        } catch (IOException e) {
            throw new IllegalStateException("HTTP port " + port("http.port") + " is taken", e);
        }
        http.setExecutor(executor);
        http.createContext("/Handle/DataHandle.ashx", this::dataHandle);
        http.createContext("/TopBBS/ViewTopBBS.aspx", this::article);
        http.createContext("/station/control", this::control);
        http.createContext(settings.getProperty("image.url"), files(memberDir, settings.getProperty("image.url")));
        http.createContext(settings.getProperty("image.url.public"),
                files(publicDir, settings.getProperty("image.url.public")));
        http.createContext(settings.getProperty("image.url.seeded"),
                files(seededDir, settings.getProperty("image.url.seeded")));
        http.createContext(APK_PATH, files(root, "/906ftp/"));
        http.start();
        try {
            startFtp(host);
        } catch (FtpException | RuntimeException e) {
            http.stop(0);
            throw new IllegalStateException("FTP port " + port("ftp.port") + ": " + e.getMessage(), e);
        }
        log("serving " + base(settings) + " and ftp://" + host + ":" + port("ftp.port") + " from " + root);
    }

    private int port(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    private void startFtp(String host) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port("ftp.port"));
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(ftpUser("ftp.public.user", "ftp.public.password", publicDir));
        users.save(ftpUser("ftp.user", "ftp.password", memberDir));
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
    }

    private BaseUser ftpUser(String name, String password, Path home) {
        BaseUser user = new BaseUser();
        user.setName(settings.getProperty(name));
        user.setPassword(settings.getProperty(password));
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        return user;
    }

    private void close() {
        ftp.stop();
        http.stop(0);
        executor.shutdownNow();
        deleteFiles();
    }

    private void deleteFiles() {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            log("could not delete " + root);
        }
    }

    /** Placeholder pictures for every name the seed gives, the hosts' avatars and the APK. */
    private void writeSeededFiles() throws IOException {
        for (String list : new String[] {"events", "goods", "prizes", "articles"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                String pics = Station.s(e, "Pic") + "|" + Station.s(e, "ConverPic");
                for (String name : pics.split("\\|")) {
                    if (!name.isEmpty()) {
                        placeholder(seededDir.resolve(name));
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            placeholder(seededDir.resolve("car").resolve(Station.s(e, "ImgName")));
        }
        for (JsonElement e : seed.getAsJsonArray("hosts")) {
            placeholder(memberDir.resolve(Station.s(e, "HostID")).resolve(Station.s(e, "HostPic")));
        }
        try (ZipOutputStream apk = new ZipOutputStream(Files.newOutputStream(root.resolve("Traffic906.apk")))) {
            apk.putNextEntry(new ZipEntry("README.txt"));
            apk.write("Stand-in update package of the station server.\n".getBytes(StandardCharsets.UTF_8));
            apk.closeEntry();
        }
    }

    private static void placeholder(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        float hue = Math.floorMod(file.getFileName().toString().hashCode(), 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file.toFile());
    }

    // ---- HTTP ----

    private void dataHandle(HttpExchange x) throws IOException {
        Map<String, String> p = params(x);
        JsonElement reply;
        synchronized (this) {
            reply = station.handle(p.getOrDefault("action", ""), p);
        }
        send(x, 200, "application/json; charset=utf-8", reply.toString());
    }

    private void article(HttpExchange x) throws IOException {
        String page;
        synchronized (this) {
            page = station.articlePage(params(x).getOrDefault("id", ""),
                    base(settings) + settings.getProperty("image.url.seeded"));
        }
        send(x, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "<html><body>没有这篇文章</body></html>" : page);
    }

    private void control(HttpExchange x) throws IOException {
        Map<String, String> p = params(x);
        String tel = p.getOrDefault("telephone", "");
        String answer = null;
        synchronized (this) {
            Station.User user = station.users.get(tel);
            switch (p.getOrDefault("cmd", "")) {
                case "ping":
                    answer = "station";
                    break;
                case "reset":
                    station = new Station(seed, memberDir);
                    ftp.resume();
                    answer = "";
                    break;
                case "ftp":
                    if (Boolean.parseBoolean(p.get("serving"))) {
                        ftp.resume();
                    } else {
                        ftp.suspend();
                    }
                    answer = "";
                    break;
                case "code":
                    answer = station.checkCodes.getOrDefault(tel, "");
                    break;
                case "coins":
                    answer = user == null ? null : String.valueOf(user.coins);
                    break;
                case "push":
                    station.addPush(tel.isEmpty() ? null : tel, Station.toInt(p.get("type"), 0), p.getOrDefault("value", ""));
                    answer = "";
                    break;
                case "user":
                    if (user == null) {
                        station.addUser(tel, p.get("pwd")).nickname = p.getOrDefault("nickname", tel);
                        answer = "";
                    }
                    break;
                case "token":
                    if (user != null) {
                        if (user.token == null) {
                            user.token = station.newToken();
                        }
                        answer = user.token;
                    }
                    break;
                default:
            }
        }
        send(x, answer == null ? 404 : 200, "text/plain; charset=utf-8",
                answer == null ? "refused (unknown command or member, or member exists): " + p : answer);
    }

    private static HttpHandler files(Path dir, String prefix) {
        return x -> {
            Path file = dir.resolve(x.getRequestURI().getPath().substring(prefix.length())).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                send(x, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            String name = file.getFileName().toString().toLowerCase();
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".amr") ? "audio/amr"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            send(x, 200, type, Files.readAllBytes(file));
        };
    }

    /** Parameters of the query and of a form body; the body wins. */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(x.getRequestURI().getRawQuery(), p);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] body = x.getRequestBody().readAllBytes();
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
