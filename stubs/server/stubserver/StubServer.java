/*
 * A working replacement of the classroom backend (not the vendor's server), for runs and tests: the JDK's
 * com.sun.net.httpserver on loopback and Gson. State is loaded from stubs/server/data.json into memory at each
 * start, and requests read and change it. Replies are the envelope
 * {"state":{"code":2000000,"msg":"success"},"data":...,"requestId":"...","uid":"..."}.
 *
 * Passwords arrive RSA-encrypted with the app's public key (data.json "publicKey"); the private key is not here,
 * so nothing is decrypted: a password is only checked to be a ciphertext of that key (one block of the key's size,
 * below its modulus). Which password an account has is never checked; the captcha and the tokens are.
 *
 * Tokens come from /cas/oauth/token and are checked on every other request: unknown → HTTP 401 "Unauthorized",
 * ended by logout or a password change → state 5004005, replaced by a login on another device → state 5004006.
 * The beta distribution server of the analytics SDK (DEV/QA) is here too: GET /apiv2/app/check, GET / (server
 * time), POST / (crash reports), in that SDK's own reply shapes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    private static final String DIR = "stubs/server/";
    private static final String API = "/service/api";
    private static final String ROOM_API = API + "/interactive/v1";
    private static final Gson GSON = new Gson();
    private static StubServer running;

    private final HttpServer http;
    private final JsonObject db;
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized int start(int port) throws IOException {
        stop();
        running = new StubServer(port);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The live state (data.json as changed by the requests so far). */
    public static JsonObject data() {
        return running.db;
    }

    /** The code of the captcha last issued for id. */
    public static String captcha(String id) {
        return running.db.getAsJsonObject("captchas").get(id).getAsString();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final boolean envelope;
        final Handler handler;

        Route(String method, String path, boolean auth, boolean envelope, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.envelope = envelope;
            this.handler = handler;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        Fail(int code, String msg) {
            this(200, code, msg);
        }
    }

    private static final class Req {
        final HttpExchange ex;
        final Matcher path;
        final Map<String, String> query = new HashMap<>();
        String text;
        JsonObject body = new JsonObject();
        JsonObject user;
        String token;
        int code = 2000000;
        String msg = "success";

        Req(HttpExchange ex, Matcher path) {
            this.ex = ex;
            this.path = path;
        }

        String q(String key) {
            return query.get(key);
        }

        String p(int group) {
            return path.group(group);
        }

        String userId() {
            return user.get("id").getAsString();
        }

        String b(String... keys) {
            for (String key : keys) {
                JsonElement e = body.get(key);
                if (e != null && !e.isJsonNull()) return e.getAsString();
            }
            return null;
        }
    }

    private StubServer(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR + "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveTimes(db, System.currentTimeMillis());
        db.add("captchas", new JsonObject());
        db.add("tokens", new JsonObject());
        route("GET", API + "/cas/validata/code/([^/]+)", false, this::captchaImage);
        route("POST", API + "/cas/account/loginCheck", false, this::loginCheck);
        route("POST", "/cas/oauth/token", false, this::token);
        route("POST", API + "/cas/user/info", true, this::userInfo);
        route("POST", API + "/cas/password/check", false, this::passwordCheck);
        route("POST", API + "/cas/account/changePassword", false, this::changePassword);
        route("POST", API + "/cas/account/logout", true, this::logout);
        route("GET", ROOM_API + "/update/([^/]+)", false, this::update);
        routes.add(new Route("GET", "/apiv2/app/check", false, false, this::betaUpdate));
        routes.add(new Route("GET", "/", false, false, r -> String.format(Locale.ROOT, "%.3f %d", System.currentTimeMillis() % 1000 / 1000.0, System.currentTimeMillis() / 1000)));
        routes.add(new Route("POST", "/", false, false, this::crashReport));
        route("GET", ROOM_API + "/config", true, r -> db.get("config"));
        route("GET", ROOM_API + "/courses", true, this::courses);
        route("GET", ROOM_API + "/course/([^/]+)/lessons", true, this::lessons);
        route("GET", ROOM_API + "/course/([^/]+)/lesson/count", true, this::lessonCount);
        route("GET", ROOM_API + "/room/page", true, this::roomPage);
        route("POST", ROOM_API + "/room/join", true, this::join);
        route("GET", ROOM_API + "/room/whiteboard", true, this::whiteboards);
        route("POST", ROOM_API + "/room/group/info", true, this::groupInfo);
        route("POST", ROOM_API + "/room/group/join", true, this::groupJoin);
        route("GET", ROOM_API + "/room/group/leave", true, this::groupLeave);
        route("GET", ROOM_API + "/room/([^/]+)", true, r -> roomReply(room(r, r.p(1)), r.userId()));
        route("GET", ROOM_API + "/room/([^/]+)/user/page", true, this::userPage);
        route("GET", ROOM_API + "/room/([^/]+)/user/([^/]+)", true, r -> roomUser(room(r, r.p(1)), r.p(2)));
        route("PATCH", ROOM_API + "/room/([^/]+)/user", true, this::leave);
        route("PATCH", ROOM_API + "/room/([^/]+)/user/hands", true, this::hands);
        route("PATCH", ROOM_API + "/room/([^/]+)/users/(video|voice)", true, this::ban);
        route("POST", ROOM_API + "/room/([^/]+)/answer/([^/]+)", true, this::answer);
        route("GET", ROOM_API + "/competition/([^/]+)/student/overview", true, this::overview);
        route("GET", ROOM_API + "/recording/type/([^/]+)", true, r -> room(r, r.p(1)).get("recordingType"));
        route("GET", ROOM_API + "/recording/list/([^/]+)", true, this::recordings);
        route("GET", ROOM_API + "/resource/([^/]+)/compressed", true, this::compressed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, true, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(DIR + "files", path.substring(7)));
                return;
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
                Req r = new Req(ex, m);
                parseQuery(r, ex.getRequestURI().getRawQuery());
                byte[] bytes = readAll(ex.getRequestBody());
                r.text = new String(bytes, StandardCharsets.UTF_8);
                JsonElement body = route.envelope && bytes.length > 0 ? JsonParser.parseString(r.text) : null;
                if (body != null && body.isJsonObject()) r.body = body.getAsJsonObject();
                if (route.auth) authenticate(r);
                Object data = route.handler.handle(r);
                if (!route.envelope) send(ex, 200, data instanceof String ? (String) data : GSON.toJson(data));
                else send(ex, 200, envelope(r.code, r.msg, absolute(GSON.toJsonTree(data), ex), r.user));
                return;
            }
            throw new Fail(404, 404, "Not Found");
        } catch (Fail f) {
            send(ex, f.status, envelope(f.code, f.getMessage(), JsonNull.INSTANCE, null));
        } catch (Exception e) {
            send(ex, 500, envelope(5000000, String.valueOf(e), JsonNull.INSTANCE, null));
        }
    }

    // ---- accounts, captcha, tokens

    private Object captchaImage(Req r) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        db.getAsJsonObject("captchas").addProperty(r.p(1), code);
        JsonObject reply = new JsonObject();
        reply.addProperty("imageBase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(code)));
        return reply;
    }

    private void checkCaptcha(String id, String code) {
        JsonElement expected = id == null ? null : db.getAsJsonObject("captchas").get(id);
        if (expected == null || code == null || !expected.getAsString().equals(code.trim())) throw new Fail(5001001, "验证码错误");
    }

    private JsonObject account(String name) {
        for (JsonElement a : db.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("account").getAsString().equals(name)) return a.getAsJsonObject();
        }
        throw new Fail(5001002, "账号或密码错误");
    }

    private void checkCipher(String cipher) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(db.get("publicKey").getAsString())));
        byte[] block;
        try {
            block = Base64.getMimeDecoder().decode(String.valueOf(cipher));
        } catch (IllegalArgumentException e) {
            block = new byte[0];
        }
        if (block.length != (key.getModulus().bitLength() + 7) / 8 || new BigInteger(1, block).compareTo(key.getModulus()) >= 0) {
            throw new Fail(5001002, "账号或密码错误");
        }
    }

    private boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !"false".equals(o.get(key).getAsString());
    }

    private String tenantRedirect(Req r, JsonObject account) {
        String unit = r.ex.getRequestHeaders().getFirst("X-Api-Client-Unit-Id");
        if (!has(account, "saasUnitId") || account.get("saasUnitId").getAsString().equals(unit)) return null;
        return "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/saas/" + account.get("saasUnitId").getAsString() + "/login";
    }

    private Object loginCheck(Req r) throws Exception {
        String captchaId = r.b("imageKey", "deviceId", "clientId");
        checkCaptcha(captchaId, r.b("imageCode"));
        JsonObject account = account(r.b("account", "mobilePhone", "username"));
        checkCipher(r.b("password"));
        JsonObject reply = new JsonObject();
        boolean elsewhere = false;
        for (Map.Entry<String, JsonElement> t : db.getAsJsonObject("tokens").entrySet()) {
            JsonObject token = t.getValue().getAsJsonObject();
            elsewhere |= token.get("userId").equals(account.get("userId")) && "live".equals(token.get("state").getAsString())
                    && !String.valueOf(captchaId).equals(token.get("deviceId").getAsString());
        }
        reply.addProperty("existLoginUser", elsewhere ? 1 : 0);
        reply.addProperty("redirect", tenantRedirect(r, account));
        if (has(account, "passwordExpired")) {
            reply.addProperty("errorCode", 2000201);
            reply.addProperty("errorMessage", "密码已过期，请修改密码");
        }
        return reply;
    }

    private Object token(Req r) throws Exception {
        String deviceId = String.valueOf(r.b("clientId", "deviceId", "imageKey"));
        checkCaptcha(deviceId, r.b("imageCode"));
        JsonObject account = account(r.b("username", "account"));
        checkCipher(r.b("password"));
        JsonObject reply = new JsonObject();
        String redirect = tenantRedirect(r, account);
        if (redirect != null) {
            reply.addProperty("redirect", redirect);
            return reply;
        }
        if (has(account, "passwordExpired")) {
            reply.addProperty("errorCode", 2000201);
            reply.addProperty("errorMessage", "密码已过期，请修改密码");
            return reply;
        }
        db.getAsJsonObject("captchas").remove(deviceId);
        JsonObject tokens = db.getAsJsonObject("tokens");
        for (Map.Entry<String, JsonElement> t : tokens.entrySet()) {
            JsonObject old = t.getValue().getAsJsonObject();
            if (old.get("userId").equals(account.get("userId")) && "live".equals(old.get("state").getAsString())) {
                old.addProperty("state", deviceId.equals(old.get("deviceId").getAsString()) ? "revoked" : "kicked");
            }
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject record = new JsonObject();
        record.add("userId", account.get("userId"));
        record.addProperty("deviceId", deviceId);
        record.addProperty("state", "live");
        tokens.add(accessToken, record);
        JsonObject user = user(account.get("userId").getAsString());
        reply.addProperty("accessToken", accessToken);
        reply.addProperty("tokenType", "bearer");
        reply.add("userId", account.get("userId"));
        reply.addProperty("mainRoleType", user.get("mainRoleType").getAsString());
        reply.addProperty("userType", user.get("mainRoleType").getAsInt());
        return reply;
    }

    private void authenticate(Req r) {
        String header = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        JsonElement record = db.getAsJsonObject("tokens").get(token);
        if (record == null) throw new Fail(401, 401, "Unauthorized");
        String state = record.getAsJsonObject().get("state").getAsString();
        if (state.equals("revoked")) throw new Fail(5004005, "登录已失效，请重新登录");
        if (state.equals("kicked")) throw new Fail(5004006, "账号已在其他设备登录，请重新登录");
        r.token = token;
        r.user = user(record.getAsJsonObject().get("userId").getAsString());
    }

    private JsonObject user(String id) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) return u.getAsJsonObject();
        }
        throw new Fail(4040000, "用户不存在");
    }

    private Object userInfo(Req r) {
        for (JsonElement a : db.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("userId").getAsString().equals(r.userId()) && has(a.getAsJsonObject(), "passwordWarn")) {
                r.code = 2000201;
                r.msg = "您的密码即将过期，请及时修改";
            }
        }
        return r.user;
    }

    private Object passwordCheck(Req r) throws Exception {
        JsonObject reply = new JsonObject();
        try {
            checkCipher(r.b("password"));
            reply.addProperty("result", 1);
        } catch (Fail f) {
            reply.addProperty("result", 0);
            reply.addProperty("msg", "密码格式不正确");
        }
        return reply;
    }

    private Object changePassword(Req r) throws Exception {
        JsonObject account = account(r.b("account"));
        checkCipher(r.b("password"));
        checkCipher(r.b("newPassword"));
        account.addProperty("passwordCipher", r.b("newPassword"));
        account.remove("passwordExpired");
        account.remove("passwordWarn");
        for (Map.Entry<String, JsonElement> t : db.getAsJsonObject("tokens").entrySet()) {
            if (t.getValue().getAsJsonObject().get("userId").equals(account.get("userId"))) t.getValue().getAsJsonObject().addProperty("state", "revoked");
        }
        return "success";
    }

    private Object logout(Req r) {
        db.getAsJsonObject("tokens").getAsJsonObject(r.token).addProperty("state", "revoked");
        return "success";
    }

    // ---- update

    private int versionCode(String version) {
        return version == null ? 0 : Integer.parseInt(version.substring(version.lastIndexOf('-') + 1).trim());
    }

    private Object update(Req r) {
        JsonObject update = db.getAsJsonObject("update");
        int latest = versionCode(update.get("version").getAsString());
        int current = versionCode(r.q("version") != null ? r.q("version") : r.q("versionCode"));
        JsonObject reply = new JsonObject();
        reply.addProperty("isLatest", current >= latest);
        reply.addProperty("isForceUpgrade", current < update.get("forceBelowCode").getAsInt());
        reply.add("version", update.get("version"));
        reply.add("description", update.get("description"));
        reply.addProperty("downloadUrl", "/files/" + update.get("file").getAsString());
        reply.addProperty("packageSize", new File(DIR + "files", update.get("file").getAsString()).length());
        return reply;
    }

    /** The beta distribution's check (the analytics SDK in DEV and QA): its own reply shape, data as JSON text. */
    private Object betaUpdate(Req r) {
        JsonObject reply = new JsonObject();
        if (r.q("_api_key") == null || r.q("_api_key").isEmpty()) {
            reply.addProperty("code", 1001);
            reply.addProperty("message", "_api_key required");
            return reply;
        }
        JsonObject info = (JsonObject) absolute(GSON.toJsonTree(update(r)), r.ex);
        String version = info.get("version").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("needForceUpdate", info.get("isForceUpgrade").getAsBoolean());
        data.addProperty("buildHaveNewVersion", !info.get("isLatest").getAsBoolean());
        data.add("downloadURL", info.get("downloadUrl"));
        data.add("buildUpdateDescription", info.get("description"));
        data.addProperty("buildVersionNo", String.valueOf(versionCode(version)));
        data.add("buildShortcutUrl", info.get("downloadUrl"));
        data.addProperty("buildBuildVersion", versionCode(version));
        data.addProperty("forceUpdateVersion", "");
        data.addProperty("forceUpdateVersionNo", db.getAsJsonObject("update").get("forceBelowCode").getAsString());
        data.addProperty("buildVersion", version.substring(0, version.lastIndexOf('-')));
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        reply.addProperty("data", data.toString());
        return reply;
    }

    private Object crashReport(Req r) {
        if (!db.has("crashReports")) db.add("crashReports", new JsonArray());
        db.getAsJsonArray("crashReports").add(r.text);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        return reply;
    }

    // ---- courses and lessons

    private JsonObject page(Req r, List<JsonObject> all) {
        int size = r.q("size") == null ? 10 : Integer.parseInt(r.q("size"));
        int current = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < all.size() && i < current * size; i++) records.add(all.get(i));
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", all.size());
        page.addProperty("size", size);
        page.addProperty("current", current);
        return page;
    }

    private boolean contains(JsonObject o, String key, String value) {
        return o.has(key) && o.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    private JsonObject course(Req r, String id) {
        for (JsonElement c : db.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            if (!course.get("id").getAsString().equals(id)) continue;
            if (!contains(course, "students", r.userId()) && !contains(course, "assistants", r.userId())) throw new Fail(4030000, "无权访问该课程");
            return course;
        }
        throw new Fail(4040000, "课程不存在");
    }

    private Object courses(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement c : db.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject().deepCopy();
            boolean assistant = contains(course, "assistants", r.userId());
            if (!assistant && !contains(course, "students", r.userId())) continue;
            course.addProperty("isAssistant", assistant);
            course.remove("students");
            course.remove("assistants");
            mine.add(course);
        }
        return page(r, mine);
    }

    private List<JsonObject> lessonsOf(Req r, String courseId) {
        course(r, courseId);
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement l : db.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject().deepCopy();
            if (!lesson.get("courseId").getAsString().equals(courseId)) continue;
            JsonObject room = findRoom(lesson.get("roomId").getAsString());
            if (room != null) {
                for (String key : new String[]{"status", "classCode", "startTime", "endTime", "teacherName", "teacherPhoto", "recordingType", "ownerId"}) {
                    if (room.has(key)) lesson.add(key, room.get(key));
                }
                JsonArray students = new JsonArray();
                JsonArray offline = new JsonArray();
                for (JsonElement u : room.getAsJsonArray("users")) {
                    if (!"STUDENT".equals(u.getAsJsonObject().get("role").getAsString())) continue;
                    students.add(u.getAsJsonObject().get("name"));
                    if (has(u.getAsJsonObject(), "exit")) offline.add(u.getAsJsonObject().get("name"));
                }
                lesson.add("studentList", students);
                lesson.add("offlineStudents", offline);
            }
            lessons.add(lesson);
        }
        return lessons;
    }

    private Object lessons(Req r) {
        String status = r.q("status");
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject lesson : lessonsOf(r, r.p(1))) {
            if (status == null || status.equals("0") || lesson.get("status").getAsString().equals(status)) lessons.add(lesson);
        }
        JsonObject reply = new JsonObject();
        reply.add("sessionPage", page(r, lessons));
        return reply;
    }

    private Object lessonCount(Req r) {
        int[] counts = new int[4];
        for (JsonObject lesson : lessonsOf(r, r.p(1))) counts[lesson.get("status").getAsInt()]++;
        JsonObject reply = new JsonObject();
        reply.addProperty("allNum", counts[1] + counts[2] + counts[3]);
        reply.addProperty("livingNum", counts[1]);
        reply.addProperty("notStartedNum", counts[2]);
        reply.addProperty("endNum", counts[3]);
        return reply;
    }

    // ---- rooms

    private JsonObject findRoom(String id) {
        for (JsonElement room : db.getAsJsonArray("rooms")) {
            if (room.getAsJsonObject().get("id").getAsString().equals(id)) return room.getAsJsonObject();
        }
        return null;
    }

    private JsonObject room(Req r, String id) {
        JsonObject room = findRoom(id);
        if (room == null) throw new Fail(5005001, "课堂不存在");
        if (member(room, r.userId()) == null) throw new Fail(4030000, "您不在该课堂中");
        return room;
    }

    private JsonObject member(JsonObject room, String userId) {
        for (JsonElement u : room.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(userId)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject roomUser(JsonObject room, String userId) {
        JsonObject user = member(room, userId);
        if (user == null) throw new Fail(4040000, "用户不在该课堂中");
        return user;
    }

    private JsonObject group(JsonObject room, String groupId) {
        if (room.has("groups")) {
            for (JsonElement g : room.getAsJsonArray("groups")) {
                if (g.getAsJsonObject().get("groupId").getAsString().equals(groupId)) return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject roomReply(JsonObject room, String userId) {
        JsonObject reply = room.deepCopy();
        JsonObject user = roomUser(room, userId);
        reply.remove("groups");
        reply.add("roomId", room.get("id"));
        reply.add("role", user.get("role"));
        reply.addProperty("currentUserId", userId);
        reply.addProperty("groupId", "0");
        return reply;
    }

    private Object roomPage(Req r) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (!has(room, "fastRoom") || member(room, r.userId()) == null) continue;
            JsonObject item = room.deepCopy();
            JsonArray names = new JsonArray();
            for (JsonElement u : room.getAsJsonArray("users")) {
                if ("STUDENT".equals(u.getAsJsonObject().get("role").getAsString())) names.add(u.getAsJsonObject().get("name"));
            }
            item.remove("users");
            item.remove("groups");
            item.add("userNames", names);
            rooms.add(item);
        }
        return page(r, rooms);
    }

    private Object join(Req r) {
        String classCode = String.valueOf(r.b("classCode")).replace(" ", "");
        JsonObject room = null;
        for (JsonElement e : db.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("classCode").getAsString().equals(classCode)) room = e.getAsJsonObject();
        }
        if (room == null) throw new Fail(5005001, "课堂不存在，请检查课堂码");
        if (room.get("status").getAsInt() == 3) throw new Fail(5005002, "课堂已结束");
        JsonObject user = member(room, r.userId());
        if (user == null) {
            user = JsonParser.parseString("{'role':'STUDENT','canWrite':false,'canWriteNum':0,'onStage':false,'groupIndex':0,"
                    + "'groupId':'0','award':0,'handsUp':false,'handsUpNum':0,'equip':2,'banChat':false}").getAsJsonObject();
            user.addProperty("id", r.userId());
            room.getAsJsonArray("users").add(user);
        }
        String name = r.b("userName");
        user.addProperty("name", name != null && !name.isEmpty() ? name : r.user.get("realName").getAsString());
        user.addProperty("exit", false);
        user.addProperty("closedVideo", r.body.has("closedVideo") && r.body.get("closedVideo").getAsBoolean());
        user.addProperty("mute", !r.body.has("mute") || r.body.get("mute").getAsBoolean());
        return roomReply(room, r.userId());
    }

    private Object userPage(Req r) {
        JsonObject room = room(r, r.p(1));
        List<JsonObject> students = new ArrayList<>();
        JsonArray assistants = new JsonArray();
        String name = r.q("name");
        String groupId = r.q("groupId");
        for (JsonElement e : room.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String role = u.get("role").getAsString();
            if (role.equals("ASSISTANT_TEACHER")) {
                JsonObject assistant = new JsonObject();
                assistant.add("name", u.get("name"));
                assistant.addProperty("exit", has(u, "exit"));
                assistants.add(assistant);
            }
            if (!role.equals("STUDENT") || name != null && !u.get("name").getAsString().contains(name)) continue;
            if (groupId == null || groupId.equals(u.has("groupId") ? u.get("groupId").getAsString() : "0")) students.add(u);
        }
        String[] order = r.q("orderBy") == null ? new String[]{"name", "asc"} : r.q("orderBy").split("[-_]");
        Map<String, String> keys = new HashMap<>();
        keys.put("microphone", "mute");
        keys.put("video", "closedVideo");
        keys.put("group", "groupIndex");
        String key = keys.containsKey(order[0]) ? keys.get(order[0]) : order[0];
        Comparator<JsonObject> byKey = Comparator.comparing(u -> sortValue(u.get(key)));
        students.sort(order.length > 1 && order[1].equals("desc") ? byKey.reversed() : byKey);
        JsonObject page = page(r, students);
        page.add("assistants", assistants);
        return page;
    }

    private String sortValue(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.getAsJsonPrimitive().isNumber()) return String.format("%020.3f", e.getAsDouble());
        return e.getAsString();
    }

    private Object leave(Req r) {
        JsonObject user = roomUser(room(r, r.p(1)), r.userId());
        user.addProperty("exit", true);
        user.addProperty("handsUp", false);
        return "success";
    }

    private Object hands(Req r) {
        JsonObject user = roomUser(room(r, r.p(1)), r.userId());
        boolean up = r.body.has("handsUp") && r.body.get("handsUp").getAsBoolean();
        if (up) user.addProperty("handsUpNum", (user.has("handsUpNum") ? user.get("handsUpNum").getAsInt() : 0) + 1);
        user.addProperty("handsUp", up);
        return "success";
    }

    private Object ban(Req r) {
        JsonObject room = room(r, r.p(1));
        boolean manager = !"STUDENT".equals(roomUser(room, r.userId()).get("role").getAsString());
        String field = r.p(2).equals("video") ? "closedVideo" : "mute";
        JsonArray ids = r.body.has("userIds") ? r.body.getAsJsonArray("userIds") : new JsonArray();
        for (JsonElement id : ids) {
            if (!manager && !id.getAsString().equals(r.userId())) throw new Fail(4030000, "无权限操作其他成员");
        }
        for (JsonElement id : ids) roomUser(room, id.getAsString()).addProperty(field, r.body.has("isBan") && r.body.get("isBan").getAsBoolean());
        return "success";
    }

    // ---- groups

    private Object groupInfo(Req r) {
        JsonObject room = room(r, String.valueOf(r.q("roomId")));
        JsonObject reply = new JsonObject();
        reply.add("mainRoomId", room.get("id"));
        for (String key : new String[]{"timerMode", "expectEndTimestamp", "allowSyncMainRoomScreenShot", "allMemberPermitWB", "roomStatus"}) {
            if (room.has(key)) reply.add(key, room.get(key));
        }
        JsonArray list = new JsonArray();
        if (room.has("groups")) {
            for (JsonElement g : room.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("mainRoomId", room.get("id"));
                item.add("groupId", group.get("groupId"));
                item.add("groupIndex", group.get("groupIndex"));
                item.add("groupName", group.get("groupName"));
                JsonArray members = new JsonArray();
                for (JsonElement e : room.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!u.has("groupId") || !u.get("groupId").equals(group.get("groupId"))) continue;
                    JsonObject member = new JsonObject();
                    member.add("groupId", group.get("groupId"));
                    member.add("userId", u.get("id"));
                    member.add("userName", u.get("name"));
                    member.add("role", u.get("role"));
                    members.add(member);
                }
                item.add("memberList", members);
                list.add(item);
            }
        }
        reply.add("groupList", list);
        return reply;
    }

    private Object groupJoin(Req r) {
        String groupId = String.valueOf(r.b("groupId"));
        for (JsonElement e : db.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonObject group = group(room, groupId);
            if (group == null) continue;
            JsonObject user = roomUser(room(r, room.get("id").getAsString()), r.userId());
            user.addProperty("groupId", groupId);
            user.add("groupIndex", group.get("groupIndex"));
            user.add("groupName", group.get("groupName"));
            JsonObject reply = roomReply(room, r.userId());
            for (Map.Entry<String, JsonElement> field : group.entrySet()) reply.add(field.getKey(), field.getValue());
            reply.add("name", group.get("groupName"));
            JsonArray members = new JsonArray();
            for (JsonElement u : room.getAsJsonArray("users")) {
                if (u.getAsJsonObject().has("groupId") && u.getAsJsonObject().get("groupId").getAsString().equals(groupId)) members.add(u);
            }
            reply.add("users", members);
            return reply;
        }
        throw new Fail(4040000, "分组不存在");
    }

    private Object groupLeave(Req r) {
        String groupId = String.valueOf(r.q("groupId"));
        for (JsonElement e : db.getAsJsonArray("rooms")) {
            JsonObject user = member(e.getAsJsonObject(), r.userId());
            if (user != null && user.has("groupId") && user.get("groupId").getAsString().equals(groupId)) {
                user.addProperty("groupId", "0");
                user.remove("groupIndex");
                user.remove("groupName");
                return "success";
            }
        }
        throw new Fail(4040000, "您不在该分组中");
    }

    // ---- answers, recordings, whiteboards

    private JsonObject competition(String id) {
        for (JsonElement c : db.getAsJsonArray("competitions")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        throw new Fail(4040000, "答题不存在");
    }

    private Object answer(Req r) {
        JsonObject room = room(r, r.p(1));
        JsonObject competition = competition(r.p(2));
        if (!competition.get("roomId").equals(room.get("id"))) throw new Fail(4040000, "答题不存在");
        if (!competition.has("submissions")) competition.add("submissions", new JsonObject());
        JsonObject submission = new JsonObject();
        submission.add("answer", r.body.has("answer") ? r.body.get("answer") : new JsonArray());
        submission.addProperty("costTime", System.currentTimeMillis() - competition.get("startTime").getAsLong());
        competition.getAsJsonObject("submissions").add(r.userId(), submission);
        return "success";
    }

    private Object overview(Req r) {
        JsonObject competition = competition(r.p(1));
        JsonObject room = room(r, competition.get("roomId").getAsString());
        JsonObject submissions = competition.has("submissions") ? competition.getAsJsonObject("submissions") : new JsonObject();
        int total = 0;
        for (JsonElement u : room.getAsJsonArray("users")) total += "STUDENT".equals(u.getAsJsonObject().get("role").getAsString()) ? 1 : 0;
        int correct = 0;
        for (Map.Entry<String, JsonElement> s : submissions.entrySet()) {
            correct += sameAnswer(s.getValue().getAsJsonObject().getAsJsonArray("answer"), competition.getAsJsonArray("answer")) ? 1 : 0;
        }
        JsonObject reply = new JsonObject();
        JsonObject mine = submissions.has(r.userId()) ? submissions.getAsJsonObject(r.userId()) : null;
        if (mine != null) {
            JsonArray answer = new JsonArray();
            for (JsonElement option : mine.getAsJsonArray("answer")) answer.add(option.getAsString());
            reply.add("studentAnswer", answer);
            reply.addProperty("studentCorrectRate", sameAnswer(mine.getAsJsonArray("answer"), competition.getAsJsonArray("answer")) ? 100f : 0f);
            reply.add("costTime", mine.get("costTime"));
        }
        reply.addProperty("submitsNum", submissions.size());
        reply.addProperty("totalNum", total);
        reply.addProperty("correctRate", submissions.size() == 0 ? 0f : correct * 100f / submissions.size());
        reply.addProperty("userId", Long.parseLong(r.userId()));
        reply.add("startTime", competition.get("startTime"));
        return reply;
    }

    private boolean sameAnswer(JsonArray given, JsonArray expected) {
        List<String> a = new ArrayList<>();
        List<String> b = new ArrayList<>();
        for (JsonElement e : given) a.add(e.getAsString());
        for (JsonElement e : expected) b.add(e.getAsString());
        a.sort(null);
        b.sort(null);
        return a.equals(b);
    }

    private Object recordings(Req r) {
        JsonObject room = room(r, r.p(1));
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("recordings")) {
            if (e.getAsJsonObject().get("roomId").equals(room.get("id"))) list.add(e);
        }
        return list;
    }

    private Object whiteboards(Req r) {
        JsonArray list = new JsonArray();
        for (String uuid : String.valueOf(r.q("uuids")).split(",")) {
            JsonObject board = null;
            for (JsonElement e : db.getAsJsonArray("whiteboards")) {
                if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid.trim())) board = e.getAsJsonObject();
            }
            if (board == null) throw new Fail(4040000, "白板不存在: " + uuid.trim());
            list.add(board);
        }
        return list;
    }

    private Object compressed(Req r) {
        JsonObject resources = db.getAsJsonObject("resources");
        return resources.has(r.p(1)) ? resources.get(r.p(1)) : new JsonArray();
    }

    // ---- plumbing

    /** Turns each "<name>Minutes" number (minutes from now) into "<name>" in epoch milliseconds. */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) resolveTimes(item, now);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                if (key.endsWith("Minutes")) o.addProperty(key.substring(0, key.length() - 7), now + o.remove(key).getAsLong() * 60000);
                else resolveTimes(o.get(key), now);
            }
        }
    }

    /** Puts this server's address before each "/files/..." path of a reply. */
    private static JsonElement absolute(JsonElement e, HttpExchange ex) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive("http://" + ex.getRequestHeaders().getFirst("Host") + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(absolute(item, ex));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) copy.add(field.getKey(), absolute(field.getValue(), ex));
            return copy;
        }
        return e;
    }

    private static String envelope(int code, String msg, JsonElement data, JsonObject user) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("state", state);
        reply.add("data", data);
        reply.addProperty("requestId", UUID.randomUUID().toString());
        reply.addProperty("uid", user == null ? "" : user.get("id").getAsString());
        return reply.toString();
    }

    private static void parseQuery(Req r, String query) throws UnsupportedEncodingException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || file.getName().startsWith(".") || !file.getParentFile().getName().equals("files")) throw new Fail(404, 404, "Not Found");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The code's digits drawn from a 3x5 pixel font, 4 times enlarged, on a light ground with noise dots. */
    private byte[] captchaPng(String code) throws IOException {
        int width = 100;
        int height = 36;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int digit = (x - 6) / 24;
                int col = ((x - 6) % 24) / 4;
                int row = (y - 8) / 4;
                boolean ink = x >= 6 && digit < 4 && col < 3 && y >= 8 && row < 5
                        && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
                boolean noise = random.nextInt(25) == 0;
                raw.write(ink ? 0x20 : noise ? 0x90 : 0xF0);
                raw.write(ink ? 0x40 : noise ? 0x90 : 0xF0);
                raw.write(ink ? 0xA0 : noise ? 0x90 : 0xF0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        pngChunk(png, "IDAT", deflated.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
