/*
 * A stand-in for the app's web server (Const.HOST, "http://…:8080/shm/"), which is not part of
 * this project. It answers the endpoints the app calls, in the app's envelope
 * {"success": bool, "message": string, "data": ...}, and keeps all its state in memory, seeded
 * from accounts.json, seed.json and version.json (class path, next to this class). reset()
 * restores the seeded state. For tests it keeps its request lines (requests()) and can play a
 * server that can't be reached (setDown).
 *
 * Seeded accounts, all with the plain password "123456" (stored as its lowercase MD5 hex):
 *   id 1  2016001  student, sex 0, 100 points, chat token "seed-token-2016001"
 *   id 2  2016002  student, sex 1,  50 points, no phone number, empty chat token ""
 *   id 3  xsh      public account (sex 2), publishes notices 1 (plain notice) and 2 (activity, 30 places)
 *   id 4  tw       public account (sex 2), publishes notice 3 (activity, 1 place)
 * Seeded problems 1..4 (types 0..3, problem 3 solved) and answers 1..2. New records get ids from 100.
 *
 * Run: java shm.server.ShmServer [port]   (default 8080; prints "shm.host=<url>")
 */
package shm.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class ShmServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * The download endpoint always serves these few fixed bytes under the package-archive content
     * type, but an APK is a ZIP archive and these bytes are not one, so an installer given the
     * file cannot parse it.
     */
    private static final byte[] APK = "shm stand-in apk".getBytes(UTF_8);

    // Stored records (field names as the app's beans); users are referred to by id and nested when answering.
    private static final class User {
        Integer id;
        String username, password, name, nickname;
        int sex;
        String token;
        int points;
        String phoneNumber, academe, profession, qqnumber, signature, portraitUrl;
        int picid;
    }

    private static final class Problem {
        int id; String title, content; int type; long time; int givedpoints, state, userId;
    }

    private static final class Solution {
        int id; String content; long time; int state, userId, problemId;
    }

    private static final class Notice {
        int id; String title, content; long time; int type, number, userId;
    }

    private record Enrolment(int id, int noticeId, int userId) {}

    private static final class Version {
        String version, url;

        Version(String version, String url) {
            this.version = version;
            this.url = url;
        }
    }

    /** The layout of accounts.json and seed.json. */
    private static final class Seed {
        List<User> accounts = List.of();
        List<Problem> problems = List.of();
        List<Solution> solves = List.of();
        List<Notice> notices = List.of();
    }

    /** A refused request, answered with success=false and this message. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Problem> problems = new LinkedHashMap<>();
    private final Map<Integer, Solution> solves = new LinkedHashMap<>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private final List<Enrolment> enrolments = new ArrayList<>();
    private final List<String> advices = new ArrayList<>();
    private final Map<String, byte[]> portraits = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean down;
    private Version latest;
    private int nextId;

    private ShmServer(HttpServer http) {
        this.http = http;
        reset();
    }

    public static ShmServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ShmServer server = new ShmServer(http);
            http.createContext("/shm/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shm-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ShmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shm.host=" + server.url());
        Thread.currentThread().join(); // the server's threads are daemons; keep the JVM alive
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/shm/";
    }

    public synchronized void reset() {
        users.clear();
        problems.clear();
        solves.clear();
        notices.clear();
        enrolments.clear();
        advices.clear();
        portraits.clear();
        requests.clear();
        down = false;
        load("accounts.json", Seed.class).accounts.forEach(u -> users.put(u.id, u));
        Seed seed = load("seed.json", Seed.class);
        seed.problems.forEach(p -> problems.put(p.id, p));
        seed.solves.forEach(s -> solves.put(s.id, s));
        seed.notices.forEach(n -> notices.put(n.id, n));
        latest = load("version.json", Version.class);
        nextId = 100;
    }

    /** Feedback stored by advice/put, as "userName: advice". */
    public synchronized List<String> advices() {
        return List.copyOf(advices);
    }

    /** The request lines seen since reset(), as "METHOD /path?query": what a server's access log keeps. */
    public synchronized List<String> requests() {
        return List.copyOf(requests);
    }

    /** While down, every request is answered 503, as by a server that can't be reached. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Sets what version/getLatest answers; a null version means there is none. */
    public synchronized void setLatestVersion(String version, String url) {
        latest = version == null ? null : new Version(version, url);
    }

    private static <T> T load(String name, Class<T> type) {
        try (InputStream in = ShmServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing class path resource shm/server/" + name);
            return GSON.fromJson(new InputStreamReader(in, UTF_8), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            // While down, the server still accepts the connection and answers 503 with an
            // envelope, whereas a server that truly cannot be reached sends no HTTP response at
            // all, so a client then gets a connection failure rather than a status code.
            if (down) {
                send(ex, 503, JSON, envelope(false, "服务不可用", null));
                return;
            }
            String path = ex.getRequestURI().getPath().substring("/shm/".length());
            if (path.equals("download/shm.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
                return;
            }
            if (path.startsWith("users/portrait/")) {
                byte[] image;
                synchronized (this) {
                    image = portraits.get(path.substring("users/portrait/".length()));
                }
                if (image == null) send(ex, 404, JSON, envelope(false, "图片不存在", null));
                else send(ex, 200, "image/jpeg", image);
                return;
            }
            JsonObject answer;
            try {
                answer = answer(path, params(ex));
            } catch (RuntimeException e) { // e.g. a malformed %-escape; never a stack trace
                answer = envelope(false, "请求无效", null);
            }
            if (answer == null) send(ex, 404, JSON, envelope(false, "接口不存在: " + path, null));
            else send(ex, 200, JSON, answer);
        }
    }

    private static void send(HttpExchange ex, int status, String type, JsonObject body) throws IOException {
        send(ex, status, type, GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query parameters, plus the form fields of a POST body; URL-decoded as UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
        return q;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static JsonObject envelope(boolean success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return envelope(true, message, data);
    }

    private synchronized JsonObject answer(String path, Map<String, String> q) {
        try {
            return switch (path) {
                case "users/login" -> login(q);
                case "users/getUser" -> ok("获取成功", GSON.toJsonTree(user(q)));
                case "users/mUserInf" -> modifyUser(q, true);
                case "users/mUserInfInw" -> modifyUser(q, false);
                case "users/upload" -> upload(q);
                case "users/mPassword" -> changePassword(q);
                case "users/getToken" -> newToken(q);
                case "problems/getAll" -> ok("获取成功", problemList(problems.values().stream()));
                case "problems/getMine" -> {
                    int userId = user(q).id;
                    yield ok("获取成功", problemList(problems.values().stream().filter(p -> p.userId == userId)));
                }
                case "problems/putProblems" -> putProblem(q);
                case "problems/delete" -> deleteProblem(q);
                case "solve/put" -> putSolve(q);
                case "solve/adoptSolve" -> adoptSolve(q);
                case "solve/getMySolve" -> {
                    int userId = user(q).id;
                    yield ok("获取成功", array(solves.values().stream().filter(s -> s.userId == userId).map(this::json)));
                }
                case "solve/getSolveOfProblem" -> {
                    int problemId = find(problems, num(q, "problemId"), "问题").id;
                    yield ok("获取成功", array(solves.values().stream().filter(s -> s.problemId == problemId).map(this::json)));
                }
                case "notice/getAll" -> ok("获取成功", noticeList(notices.values().stream()));
                case "notice/getMine" -> {
                    int userId = user(q).id;
                    yield ok("获取成功", noticeList(notices.values().stream().filter(n -> joined(userId, n.id))));
                }
                case "notice/getMyPutforward" -> {
                    int userId = user(q).id;
                    yield ok("获取成功", noticeList(notices.values().stream().filter(n -> n.userId == userId)));
                }
                case "notice/put" -> putNotice(q);
                case "notice/delete" -> {
                    Notice n = find(notices, num(q, "noticeId"), "通知");
                    notices.remove(n.id);
                    enrolments.removeIf(e -> e.noticeId() == n.id);
                    yield ok("删除成功", null);
                }
                case "notice/getJoin" -> {
                    int noticeId = find(notices, num(q, "noticeId"), "通知").id;
                    yield ok("获取成功", array(enrolments.stream().filter(e -> e.noticeId() == noticeId).map(this::enroll)));
                }
                case "notice/join" -> join(q);
                case "advice/put" -> {
                    advices.add(str(q, "userName") + ": " + str(q, "advice"));
                    yield ok("提交成功", null);
                }
                case "version/getLatest" -> ok(latest == null ? "暂无版本信息" : "获取成功", latestVersion());
                default -> null;
            };
        } catch (Refused e) {
            return envelope(false, e.getMessage(), null);
        }
    }

    // ---- parameters and look-ups ----

    private static String str(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new Refused("缺少参数 " + name);
        return value;
    }

    private static int num(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(str(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Refused("参数 " + name + " 不是整数");
        }
    }

    private static <T> T find(Map<Integer, T> records, int id, String what) {
        T record = records.get(id);
        if (record == null) throw new Refused(what + "不存在: " + id);
        return record;
    }

    private User user(Map<String, String> q) {
        return find(users, num(q, "userId"), "用户");
    }

    private User byUsername(String username) {
        return users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    private boolean joined(int userId, int noticeId) {
        return enrolments.stream().anyMatch(e -> e.userId() == userId && e.noticeId() == noticeId);
    }

    // ---- composing answers (nested users are the current stored ones) ----

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private JsonObject withUser(Object record, int userId) {
        JsonObject o = GSON.toJsonTree(record).getAsJsonObject();
        o.remove("userId");
        o.add("users", GSON.toJsonTree(users.get(userId)));
        return o;
    }

    private JsonObject json(Problem p) {
        return withUser(p, p.userId);
    }

    private JsonObject json(Solution s) {
        JsonObject o = withUser(s, s.userId);
        o.remove("problemId");
        o.add("problems", json(problems.get(s.problemId)));
        return o;
    }

    private JsonObject json(Notice n) {
        return withUser(n, n.userId);
    }

    private JsonObject enroll(Enrolment e) {
        User u = users.get(e.userId());
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id());
        o.addProperty("enrollUsername", u.username);
        o.addProperty("enrollName", u.name);
        o.addProperty("enrollPic", u.picid);
        o.addProperty("phoneNumber", u.phoneNumber);
        o.addProperty("noticeid", e.noticeId());
        o.addProperty("url", u.portraitUrl);
        o.addProperty("enrollSex", u.sex);
        return o;
    }

    private JsonArray problemList(Stream<Problem> items) {
        return array(items.sorted(Comparator.comparingLong((Problem p) -> p.time).reversed()).map(this::json));
    }

    private JsonArray noticeList(Stream<Notice> items) {
        return array(items.sorted(Comparator.comparingLong((Notice n) -> n.time).reversed()).map(this::json));
    }

    private JsonElement latestVersion() {
        if (latest == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("version", latest.version);
        boolean relative = latest.url != null && !latest.url.contains("://");
        o.addProperty("url", relative ? url() + latest.url : latest.url);
        return o;
    }

    // ---- endpoints that change state ----

    private JsonObject login(Map<String, String> q) {
        User u = byUsername(str(q, "userName"));
        if (u == null || !u.password.equalsIgnoreCase(str(q, "password"))) throw new Refused("用户名或密码错误");
        return ok("登录成功", GSON.toJsonTree(u));
    }

    /** mUserInf (all fields) and mUserInfInw (public accounts: signature and qqnumber); absent ones stay. */
    private JsonObject modifyUser(Map<String, String> q, boolean allFields) {
        User u = user(q);
        set(q, "signature", v -> u.signature = v);
        set(q, "qqnumber", v -> u.qqnumber = v);
        if (allFields) {
            set(q, "academe", v -> u.academe = v);
            set(q, "profession", v -> u.profession = v);
            set(q, "nickName", v -> u.nickname = v);
            set(q, "phoneNumber", v -> u.phoneNumber = v);
        }
        return ok("修改成功", GSON.toJsonTree(u));
    }

    private static void set(Map<String, String> q, String name, Consumer<String> setter) {
        String value = q.get(name);
        if (value != null) setter.accept(value);
    }

    private JsonObject upload(Map<String, String> q) {
        User u = user(q);
        String fileName = str(q, "fileName");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(str(q, "fileData"));
        } catch (IllegalArgumentException e) {
            throw new Refused("图片数据无效");
        }
        portraits.put(fileName, image);
        u.portraitUrl = url() + "users/portrait/" + fileName;
        return ok("上传成功", new JsonPrimitive(u.portraitUrl));
    }

    private JsonObject changePassword(Map<String, String> q) {
        User u = byUsername(str(q, "userName"));
        if (u == null) throw new Refused("用户不存在");
        if (!u.password.equalsIgnoreCase(str(q, "password"))) throw new Refused("原密码错误");
        u.password = str(q, "newPassword");
        return ok("修改成功", null);
    }

    private JsonObject newToken(Map<String, String> q) {
        User u = user(q);
        u.token = "token-" + u.id + "-" + UUID.randomUUID().toString().replace("-", "");
        return ok("获取成功", new JsonPrimitive(u.token));
    }

    private JsonObject putProblem(Map<String, String> q) {
        User u = user(q);
        Problem p = new Problem();
        p.title = str(q, "title");
        p.content = str(q, "content");
        p.type = num(q, "type");
        p.givedpoints = num(q, "givedPoints");
        if (p.givedpoints > u.points) throw new Refused("积分不足");
        p.id = nextId++;
        p.time = System.currentTimeMillis();
        p.userId = u.id;
        u.points -= p.givedpoints;
        problems.put(p.id, p);
        return ok("发布成功", json(p));
    }

    private JsonObject deleteProblem(Map<String, String> q) {
        Problem p = find(problems, num(q, "problemId"), "问题");
        problems.remove(p.id);
        solves.values().removeIf(s -> s.problemId == p.id);
        return ok("删除成功", null);
    }

    private JsonObject putSolve(Map<String, String> q) {
        Solution s = new Solution();
        s.content = str(q, "content");
        s.problemId = find(problems, num(q, "problemId"), "问题").id;
        s.userId = user(q).id;
        s.id = nextId++;
        s.time = System.currentTimeMillis();
        solves.put(s.id, s);
        return ok("回答成功", json(s));
    }

    private JsonObject adoptSolve(Map<String, String> q) {
        Solution s = find(solves, num(q, "solveId"), "回答");
        Problem p = problems.get(s.problemId);
        if (p.state == 1) throw new Refused("该问题已采纳过答案");
        s.state = 1;
        p.state = 1;
        users.get(s.userId).points += p.givedpoints;
        return ok("采纳成功", json(s));
    }

    private JsonObject putNotice(Map<String, String> q) {
        Notice n = new Notice();
        n.userId = user(q).id;
        n.title = str(q, "title");
        n.content = str(q, "content");
        n.type = num(q, "type");
        n.number = num(q, "number");
        n.id = nextId++;
        n.time = System.currentTimeMillis();
        notices.put(n.id, n);
        return ok("发布成功", json(n));
    }

    private JsonObject join(Map<String, String> q) {
        User u = user(q);
        Notice n = find(notices, num(q, "noticeId"), "通知");
        if (joined(u.id, n.id)) throw new Refused("您已报名过该活动");
        if (n.number <= 0) throw new Refused("名额已满");
        enrolments.add(new Enrolment(nextId++, n.id, u.id));
        n.number--;
        return ok("报名成功", null);
    }
}
