// Small working replacement of the app's backend server: every ApiService endpoint, the update check and the
// face-registration page on http://127.0.0.1:8765/, answered from in-memory state seeded from seed.json beside it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers are ResultBaseBean JSON {code, msg, data}: success is code "0" with msg "成功" (person/update/encode:
 * code "RESP0000"); the `*encode*` and `encrypts/*` answers carry data as an AES-encrypted JSON string. Requests
 * other than login, SMS, password, image code, version, images and downloads need the x-dalvoza-token header
 * that login handed out (else code "401").
 */
public final class BackendServer {
    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("app/1.1/auth/login/telphone-encode",
            "app/1.1/auth/login/telphoneNoCode-encode", "app/1.1/auth/sendSMSAuthCode", "app/1.1/auth/updatePassword",
            "app/1.1/auth/updatePasswordByAuthCode", "app/1.1/getVerifyCode", "api/app/version/getProjectAppVersion",
            "wx/thirdPartyEntry", "privacy.html", "face_info.html", "policy_user.html"));
    // 3x5 digit glyphs, rows of 3 bits from the top, for the image code
    private static final int[] FONT = {0x7B6F, 0x2492, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
    private static BackendServer instance;

    private interface Handler { Object handle(Req r) throws Exception; }

    private static final class Req {
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;
        String session, cookie, type = "application/json;charset=utf-8";
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private String aesKey, sipServer, lastImageCode;
    private PrivateKey rsaKey;
    private long nextId;
    private JsonObject appVersion;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>();
    private final Map<Long, JsonObject> projects = new LinkedHashMap<>(), enclosures = new LinkedHashMap<>();
    private final List<JsonObject> families = new ArrayList<>(), visitors = new ArrayList<>(),
            suggestions = new ArrayList<>(), commands = new ArrayList<>();
    private final Map<String, JsonObject> callSets = new HashMap<>(), pushTargets = new HashMap<>(), canned = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>(),
            imageCodes = new HashMap<>(), qrCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** Starts the server once; later calls return the running instance. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend cannot listen on " + BASE, e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        reset();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(http::start); // from a daemon thread, so the server's threads don't hold the JVM
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Drops all changes, sessions and uploads and reloads seed.json. */
    public synchronized BackendServer reset() {
        JsonObject s;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            rsaKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(s.get("rsaPrivateKey").getAsString())));
        } catch (Exception e) {
            throw new IllegalStateException("backend seed.json unreadable", e);
        }
        aesKey = str(s, "aesKey");
        sipServer = str(s, "sipServer");
        appVersion = s.getAsJsonObject("appVersion");
        for (Map<?, ?> m : Arrays.asList(users, devices, projects, enclosures, callSets, pushTargets, tokens, smsCodes,
                imageCodes, qrCodes, images, canned)) m.clear();
        for (List<?> l : Arrays.asList(families, visitors, suggestions, commands)) l.clear();
        lastImageCode = null;
        nextId = 10000;
        for (JsonObject o : each(s, "projects")) projects.put(lng(o, "id"), o);
        for (JsonObject o : each(s, "enclosures")) enclosures.put(lng(o, "id"), o);
        for (JsonObject o : each(s, "devices")) devices.put(str(o, "deviceCode"), o);
        for (JsonObject o : each(s, "families")) families.add(o);
        for (JsonObject o : each(s, "callSettings")) callSets.put(lng(o, "empId") + "|" + str(o, "spacialOrgCode"), o);
        for (JsonObject u : each(s, "users")) {
            users.put(str(u, "phone"), u);
            for (JsonObject h : each(u, "houses")) {
                String end = str(h, "endTime");
                if (end != null && end.startsWith("+"))
                    h.addProperty("endTime", LocalDate.now().plusDays(Long.parseLong(end.substring(1))).toString());
            }
        }
        for (JsonObject v : each(s, "visitors")) {
            v.addProperty("fromTime", time(str(v, "fromTime")));
            v.addProperty("leaveTime", time(str(v, "leaveTime")));
            visitors.add(v);
        }
        return this;
    }

    // ---- accessors for tests (what the user would read off a phone or an operator off the server) ----

    /** The SMS code last sent to this phone, or null. */
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    /** The image code last issued. */
    public synchronized String imageCode() { return lastImageCode; }

    /** Stored suggestions: content, photo (image ids), telephone, phone of the sender. */
    public synchronized List<JsonObject> suggestions() { return new ArrayList<>(suggestions); }

    /** Door commands and passes received: deviceCode, command or passType, personCode/userCode. */
    public synchronized List<JsonObject> commands() { return new ArrayList<>(commands); }

    /** The push platform and target uploaded for a SIP number, or null. */
    public synchronized JsonObject pushTarget(String sipCode) { return pushTargets.get(sipCode); }

    /** Publishes the app version the update check answers with. */
    public synchronized void setAppVersion(String versionName, boolean forced) {
        appVersion.addProperty("versionName", versionName);
        appVersion.addProperty("forceUpgrade", forced ? 1 : 0);
    }

    /** Until reset, this endpoint answers code and msg with no data; with a null code, HTTP 500. */
    public synchronized void answer(String path, String code, String msg) { canned.put(path, fail(code, msg)); }

    // ---- the endpoints ----

    private void routes() {
        routes.put("app/1.1/getVerifyCode", r -> {
            String code = digits(4);
            if (r.session == null) r.cookie = "SESSION=" + (r.session = UUID.randomUUID().toString()) + "; Path=/";
            imageCodes.put(r.session, lastImageCode = code);
            return ok(obj("imageData", Base64.getEncoder().encodeToString(png(code))));
        });
        routes.put("app/1.1/auth/login/telphone-encode", r -> login(r, true));
        routes.put("app/1.1/auth/login/telphoneNoCode-encode", r -> login(r, false));
        routes.put("app/1.1/auth/sendSMSAuthCode", r -> {
            String phone = str(r.body, "telphone");
            if (phone == null || !users.containsKey(phone)) return fail("-1", "该手机号未注册");
            smsCodes.put(phone, digits(6));
            return ok(null);
        });
        routes.put("app/1.1/auth/updatePasswordByAuthCode", r -> {
            JsonObject u = users.get(str(r.body, "telphone"));
            if (u == null) return fail("-1", "该手机号未注册");
            String code = smsCodes.get(str(u, "phone"));
            if (code == null || !code.equals(str(r.body, "smsAuthCode"))) return fail("1", "验证码错误或已失效");
            smsCodes.remove(str(u, "phone"));
            return setPassword(u, rsa(str(r.body, "newPassword")));
        });
        routes.put("app/1.1/auth/updatePassword", r -> {
            JsonObject u = users.get(str(r.body, "telphone"));
            if (u == null || !md5(str(u, "password")).equals(str(r.body, "password"))) return fail("500", "原密码错误");
            return setPassword(u, rsa(str(r.body, "newPassword")));
        });
        routes.put("app/1.1/person/getEncodeUserInfo", r -> okEnc(userInfo(r.user)));
        routes.put("app/1.1/person/update/encode", r -> {
            String plain = aes(str(r.body, "encodeData"), false);
            if (plain == null) return fail("1", "参数错误");
            JsonObject in = JsonParser.parseString(plain).getAsJsonObject();
            String name = str(in, "personName"), head = str(in, "face");
            if (head != null && !images.containsKey(head)) return fail("1", "人脸照片不存在");
            if (name != null && !name.isEmpty()) r.user.addProperty("personName", name);
            if (head != null) {
                r.user.addProperty("faceId", head);
                r.user.addProperty("photoCheck", 1);
            }
            return result("RESP0000", "成功", aes(gson.toJson(userInfo(r.user)), true));
        });
        routes.put("app/1.1/face/add", r -> {
            String id = store(str(r.body, "face"));
            return id == null ? fail("1", "未检测到人脸") : ok(obj("faceId", id));
        });
        routes.put("api/photo/add", r -> {
            String id = store(str(r.body, "image"));
            return id == null ? fail("1", "图片为空") : ok(obj("imageId", id));
        });
        routes.put("api/suggestion/insert", r -> {
            String content = r.q.get("content"), photo = r.q.get("photo");
            if (content == null || content.trim().isEmpty()) return fail("1", "反馈内容不能为空");
            if (photo != null && !photo.isEmpty())
                for (String id : photo.split(",")) if (!images.containsKey(id)) return fail("1", "图片不存在");
            JsonObject s = obj("content", content);
            s.addProperty("photo", photo);
            s.addProperty("telephone", r.q.get("telephone"));
            s.addProperty("phone", str(r.user, "phone"));
            suggestions.add(s);
            return ok(null);
        });
        routes.put("app/1.1/enclosure/getBuildingByhouse", r -> {
            JsonObject e = null;
            for (JsonObject x : enclosures.values()) if (x.get("spatialCode").getAsString().equals(r.q.get("enclosureCode"))) e = x;
            while (e != null && lng(e, "level") > 1) e = enclosures.get(lng(e, "parentId"));
            if (e == null) return fail("1", "房屋不存在");
            JsonObject p = projects.get(lng(e, "projectId")), b = enclosure(e);
            put(b, e, "sourceCode", "level", "projectId");
            b.addProperty("projectCode", str(p, "code"));
            b.addProperty("projectName", str(p, "name"));
            b.addProperty("isActive", 1);
            return ok(obj("enclosure", b));
        });
        routes.put("app/1.1/enclosure/list", r -> {
            long pid = num(r.q.get("projectId"));
            if (!inProject(r.user, pid)) return fail("1", "无权访问该项目");
            return ok(children(pid, num(r.q.get("parentId")), "1".equals(r.q.get("isGetAll"))));
        });
        routes.put("api/enclosure/getRxEnclosureListByStep", r -> {
            JsonObject p = projectByCode(r.q.get("projectCode"));
            if (p == null || !inProject(r.user, lng(p, "id"))) return fail("1", "无权访问该项目");
            return ok(children(lng(p, "id"), num(r.q.get("parentId")), false));
        });
        routes.put("app/1.1/device/listByUser", r -> {
            if (num(r.q.get("personCode")) != lng(r.user, "personCode")) return fail("1", "无权限");
            long pid = num(r.q.get("projectId"));
            JsonArray list = new JsonArray();
            for (JsonObject d : devices.values()) if (lng(d, "projectId") == pid && reaches(r.user, d)) list.add(d.deepCopy());
            return ok(list);
        });
        routes.put("api/encrypts/device/getSIPNo", r -> {
            JsonObject d = devices.get(r.q.get("deviceCode"));
            if (d == null || !reaches(r.user, d)) return fail("1", "设备不存在");
            JsonObject sip = obj("deviceCode", str(d, "deviceCode"));
            sip.addProperty("sipNo", str(d, "sipNo"));
            sip.addProperty("ipAddress", sipServer);
            return okEnc(sip);
        });
        routes.put("api/encrypts/user/getSIPNo", r -> {
            if (num(r.q.get("userCode")) != lng(r.user, "personCode")) return fail("1", "无权限");
            JsonObject sip = obj("sipNo", str(r.user, "sipNo"));
            sip.addProperty("personCode", lng(r.user, "personCode"));
            sip.addProperty("sipPassword", str(r.user, "sipPassword"));
            sip.addProperty("ipAddress", sipServer);
            return okEnc(sip);
        });
        routes.put("api/user/uploadRxSipPlatformTarget", r -> {
            String sip = r.q.get("sipCode");
            if (sip == null || !sip.equals(str(r.user, "sipNo"))) return fail("1", "SIP账号不存在");
            JsonObject t = obj("platform", r.q.get("platform"));
            t.addProperty("target", r.q.get("target"));
            pushTargets.put(sip, t);
            return ok(null);
        });
        routes.put("app/1.1/device/sendCommand", r -> {
            JsonObject d = devices.get(str(r.body, "deviceCode"));
            if (d == null || !reaches(r.user, d)) return fail("1", "设备不存在");
            if (!"doorOn".equals(str(r.body, "command"))) return fail("1", "不支持的命令");
            if (lng(d, "canOpen") != 1) return fail("1", "无开门权限");
            if (!"1".equals(str(d, "isOnline"))) return fail("1", "设备离线");
            JsonObject c = obj("deviceCode", str(d, "deviceCode"));
            c.addProperty("command", "doorOn");
            c.addProperty("personCode", str(r.body, "personCode"));
            commands.add(c);
            return ok(null);
        });
        routes.put("app/1.1/qrCode/getCode", r -> {
            Long pid = lng(r.body, "projectId");
            if (pid == null || !inProject(r.user, pid)) return fail("1", "无权访问该项目");
            String code = "Q" + lng(r.user, "personCode") + digits(10);
            qrCodes.values().remove(str(r.user, "phone"));
            qrCodes.put(code, str(r.user, "phone"));
            JsonObject q = obj("qrCode", code);
            q.addProperty("projectId", pid);
            q.addProperty("personCode", String.valueOf(lng(r.user, "personCode")));
            return ok(q);
        });
        routes.put("app/1.1/access/pass", r -> {
            JsonObject d = devices.get(str(r.body, "deviceCode"));
            if (d == null) return fail("1", "设备不存在");
            Long type = lng(r.body, "passType");
            if (type != null && type == 2 && !qrCodes.containsKey(str(r.body, "qrCode"))) return fail("1", "通行码无效");
            JsonObject c = r.body.deepCopy();
            c.addProperty("command", "pass");
            commands.add(c);
            return ok(null);
        });
        routes.put("app/1.1/family/add", r -> {
            Long eid = lng(r.body, "enclosureId");
            String name = str(r.body, "familyName"), face = str(r.body, "faceId");
            if (!owns(r.user, eid)) return fail("1", "无权操作该房屋");
            if (name == null || name.isEmpty()) return fail("1", "请填写家人姓名");
            if (face != null && !images.containsKey(face)) return fail("1", "人脸照片不存在");
            JsonObject f = obj("familyCode", "F" + (++nextId));
            f.addProperty("personCode", String.valueOf(++nextId));
            f.addProperty("familyName", name);
            f.addProperty("enclosureId", eid);
            f.addProperty("isDeleted", 0);
            if (face != null) f.addProperty("faceId", Long.parseLong(face));
            f.addProperty("checkFlag", face != null ? 1 : 0);
            families.add(f);
            return ok(null);
        });
        routes.put("app/1.1/family/update", r -> {
            JsonObject f = null;
            for (JsonObject x : families)
                if (str(x, "familyCode").equals(str(r.body, "familyCode")) && lng(x, "isDeleted") == 0
                        && owns(r.user, lng(x, "enclosureId"))) f = x;
            String name = str(r.body, "familyName"), face = str(r.body, "faceId");
            if (f == null) return fail("1", "家人不存在");
            if (lng(r.body, "isDeleted") != null && lng(r.body, "isDeleted") == 1) {
                f.addProperty("isDeleted", 1);
                return ok(null);
            }
            if (face != null && !face.equals(str(f, "faceId"))) {
                if (!images.containsKey(face)) return fail("1", "人脸照片不存在");
                f.addProperty("faceId", Long.parseLong(face));
                f.addProperty("checkFlag", 1);
            }
            if (name != null && !name.isEmpty()) f.addProperty("familyName", name);
            return ok(null);
        });
        routes.put("app/1.1/family/list/encode", r -> {
            long eid = num(r.q.get("enclosureId"));
            if (!owns(r.user, eid)) return fail("1", "无权访问该房屋");
            JsonArray list = new JsonArray();
            for (JsonObject f : families)
                if (lng(f, "enclosureId") == eid && lng(f, "isDeleted") == 0) {
                    JsonObject o = f.deepCopy();
                    o.addProperty("spacialOrgId", eid);
                    o.addProperty("face", imageUrl(str(f, "faceId")));
                    o.addProperty("familyPhoto", imageUrl(str(f, "faceId")));
                    list.add(o);
                }
            return okEnc(list);
        });
        routes.put("app/1.1/visitorRecord/list-encode", r -> {
            long eid = num(r.q.get("acceptDepart"));
            if (!owns(r.user, eid)) return fail("1", "无权访问该房屋");
            int page = Math.max(1, (int) num(r.q.get("pageNo"))), size = Math.max(1, (int) num(r.q.get("pageSize")));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject v : visitors) if (lng(v, "acceptDepart") == eid) mine.add(0, v);
            JsonArray data = new JsonArray();
            for (JsonObject v : mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))) {
                JsonObject o = new JsonObject();
                put(o, v, "visitorCode", "visitorRecordId", "visitorName", "status");
                o.addProperty("visitTime", format(lng(v, "fromTime")));
                data.add(o);
            }
            JsonObject list = new JsonObject();
            list.add("data", data);
            list.addProperty("pages", (mine.size() + size - 1) / size);
            list.addProperty("pageSize", size);
            list.addProperty("total", mine.size());
            return okEnc(list);
        });
        routes.put("app/1.1/visitorRecord/get/encode", r -> {
            JsonObject v = visitor(r.user, num(r.q.get("visitorRecordId")));
            if (v == null) return fail("1", "邀请不存在");
            JsonObject o = v.deepCopy();
            o.addProperty("visitTime", format(lng(v, "fromTime")));
            o.addProperty("face", imageUrl(str(v, "faceId")));
            if (!active(v)) o.remove("qrCode");
            return okEnc(o);
        });
        routes.put("app/1.1/IOSAddVisitorRecord", r -> {
            JsonObject b = r.body, v = new JsonObject();
            Long eid = lng(b, "acceptDepart"), from = time(str(b, "fromTime")), to = time(str(b, "leaveTime"));
            if (!owns(r.user, eid)) return fail("1", "无权操作该房屋");
            if (str(b, "visitorName") == null || str(b, "telphone") == null) return fail("1", "请填写访客姓名和电话");
            if (from == null || to == null || from >= to) return fail("1", "到访时间不正确");
            long id = ++nextId;
            v.addProperty("visitorRecordId", id);
            v.addProperty("visitorCode", "VC" + id);
            put(v, b, "visitorName", "telphone", "idCard", "visitReason", "visitTimes", "isSelf", "faceId");
            v.addProperty("acceptDepart", eid);
            v.addProperty("acceptPerson", String.valueOf(lng(r.user, "personId")));
            v.addProperty("acceptTelphone", str(r.user, "phone"));
            v.addProperty("fromTime", from);
            v.addProperty("leaveTime", to);
            v.addProperty("status", 0);
            v.addProperty("qrCode", "VQ" + digits(10));
            visitors.add(v);
            return ok(obj("token", String.valueOf(id)));
        });
        routes.put("app/1.1/visitorRecord/update", r -> {
            Long id = lng(r.body, "visitorRecordId") != null ? lng(r.body, "visitorRecordId") : lng(r.body, "id");
            JsonObject v = id == null ? null : visitor(r.user, id);
            if (v == null) return fail("1", "邀请不存在");
            Long status = lng(r.body, "status");
            if (status != null && status == 2 && !active(v)) return fail("WX5000", "该邀请已失效，无法取消");
            put(v, r.body, "visitorName", "telphone", "idCard", "visitReason", "visitTimes", "status");
            for (String k : new String[]{"fromTime", "leaveTime"})
                if (time(str(r.body, k)) != null) v.addProperty(k, time(str(r.body, k)));
            return ok(obj("token", String.valueOf(id)));
        });
        routes.put("visitor/VisitorRecordRepeatCheck", r -> {
            Long from = time(r.q.get("fromTime")), to = time(r.q.get("leaveTime"));
            long eid = num(r.q.get("acceptDepart"));
            if (from == null || to == null || !owns(r.user, eid)) return fail("1", "参数错误");
            for (JsonObject v : visitors)
                if (lng(v, "acceptDepart") == eid && str(v, "telphone").equals(r.q.get("telphone")) && active(v)
                        && lng(v, "fromTime") < to && from < lng(v, "leaveTime"))
                    return result("1", "该访客在此时间段已有邀请", obj("id", lng(v, "visitorRecordId")));
            return ok(obj("id", 0L));
        });
        routes.put("api/user/getUserCallSet", r -> {
            String key = callSetKey(r);
            if (key == null) return fail("1", "无权限");
            JsonObject set = callSets.get(key), dto = obj("empId", r.q.get("empId"));
            dto.addProperty("spacialOrgCode", r.q.get("spacialOrgCode"));
            dto.addProperty("appCall", set == null ? 1 : lng(set, "appCall"));
            dto.addProperty("phoneCall", set == null ? 0 : lng(set, "phoneCall"));
            JsonObject bean = new JsonObject();
            bean.add("userCallSetDTO", dto);
            return ok(bean);
        });
        routes.put("api/user/updateUserCallSet", r -> {
            String key = callSetKey(r), app = r.q.get("appCall"), phone = r.q.get("phoneCall");
            if (key == null) return fail("1", "无权限");
            if (app == null || phone == null || !app.matches("[01]") || !phone.matches("[01]")) return fail("1", "参数错误");
            JsonObject set = obj("appCall", Integer.parseInt(app));
            set.addProperty("phoneCall", Integer.parseInt(phone));
            callSets.put(key, set);
            return ok(null);
        });
        routes.put("api/project/selectConfig", r -> {
            JsonObject p = projects.get(num(r.q.get("projectId")));
            if (p == null || !inProject(r.user, lng(p, "id"))) return fail("1", "项目不存在");
            JsonObject c = p.getAsJsonObject("config").deepCopy();
            c.addProperty("id", lng(p, "id"));
            c.addProperty("projectId", lng(p, "id"));
            c.addProperty("lastModified", str(p, "lastModified"));
            return ok(c);
        });
        routes.put("api/project/getProjectNum", r -> {
            JsonObject p = projectByCode(r.q.get("projectCode"));
            if (p == null || !inProject(r.user, lng(p, "id"))) return fail("1", "项目不存在");
            return ok(obj("projectNum", str(p, "projectNum")));
        });
        routes.put("api/app/version/getProjectAppVersion", r -> {
            JsonObject v = appVersion.deepCopy();
            v.addProperty("url", BASE + "app/download/ruihome-" + str(v, "versionName") + ".apk");
            return ok(v);
        });
        routes.put("wx/thirdPartyEntry", r -> {
            JsonObject u = users.get(tokens.get(r.q.get("token")));
            r.type = "text/html;charset=utf-8";
            return "<html><body><h3>人脸登记</h3><p>" + (u == null ? "登录已失效，请重新登录" : str(u, "personName"))
                    + "</p></body></html>";
        });
        // The policy pages that the consent dialog and About open (url_* in strings.xml)
        for (String[] page : new String[][] {{"privacy.html", "隐私政策"}, {"face_info.html", "人脸信息保护协议"}, {"policy_user.html", "用户协议"}}) {
            // Each policy page is a placeholder holding only its title and one fixed line, not any
            // actual terms.
            routes.put(page[0], r -> {
                r.type = "text/html;charset=utf-8";
                return "<html><head><title>" + page[1] + "</title></head><body><p>" + page[1] + "的条款以运营方发布的版本为准。</p></body></html>";
            });
        }
    }

    private Object login(Req r, boolean withCode) {
        String phone = aes(str(r.body, "telphone"), false);
        if (phone == null) return fail("1", "参数错误");
        if (withCode) {
            String want = r.session != null && imageCodes.containsKey(r.session) ? imageCodes.get(r.session) : lastImageCode;
            if (want == null || !want.equalsIgnoreCase(str(r.body, "code"))) return fail("1", "图形验证码错误");
        }
        JsonObject u = users.get(phone);
        if (u == null) return fail("-1", "该手机号未注册");
        if (!str(u, "password").equals(rsa(str(r.body, "password")))) return fail("1", "账号或密码错误");
        if ("true".equals(str(u, "mustChangePassword"))) return fail("100", "首次登录，请修改初始密码");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return ok(obj("token", token));
    }

    private Object setPassword(JsonObject u, String password) {
        if (password == null || password.isEmpty()) return fail("1", "新密码格式不正确");
        u.addProperty("password", password);
        u.addProperty("mustChangePassword", false);
        return ok(null);
    }

    // ---- state views ----

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        put(o, u, "personCode", "personId", "photoCheck", "personName", "gender", "idCard", "orgId");
        o.addProperty("telphone", str(u, "phone"));
        o.addProperty("face", imageUrl(str(u, "faceId")));
        JsonArray houses = new JsonArray();
        for (JsonObject h : each(u, "houses")) houses.add(house(h));
        o.add("enclosureList", houses);
        return o;
    }

    private JsonObject house(JsonObject h) {
        JsonObject e = enclosures.get(lng(h, "enclosureId")), o = h.deepCopy();
        if (e == null) {
            o.addProperty("isExpired", -3);
            return o;
        }
        JsonObject p = projects.get(lng(e, "projectId")), b = e;
        while (b != null && lng(b, "level") > 1) b = enclosures.get(lng(b, "parentId"));
        String end = str(h, "endTime");
        long days = end == null ? Long.MAX_VALUE : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(end));
        o.addProperty("isExpired", days < 0 ? -1 : days <= 30 ? 0 : 1);
        o.addProperty("projectId", lng(p, "id"));
        o.addProperty("projectCode", str(p, "code"));
        o.addProperty("projectName", str(p, "name"));
        o.addProperty("name", str(e, "name"));
        o.addProperty("fullName", linkName(e).replace("-", ""));
        o.addProperty("linkName", linkName(e));
        put(o, e, "sort", "sourceCode", "parentId", "shortNum");
        o.addProperty("enclosureCode", str(e, "spatialCode"));
        o.addProperty("buildingCode", b == null ? null : str(b, "sourceCode"));
        int n = 0;
        for (JsonObject f : families) if (lng(f, "enclosureId").equals(lng(e, "id")) && lng(f, "isDeleted") == 0) n++;
        o.addProperty("familyNum", n);
        return o;
    }

    private JsonObject enclosure(JsonObject e) {
        JsonObject o = new JsonObject();
        put(o, e, "id", "name", "sort", "spatialCode", "parentId", "shortNum", "level", "sipCode", "canCall");
        JsonObject p = projects.get(lng(e, "projectId"));
        o.addProperty("companyId", str(p, "companyId"));
        o.addProperty("linkName", linkName(e));
        o.addProperty("updateTime", str(p, "lastModified"));
        return o;
    }

    private JsonArray children(long projectId, long parentId, boolean all) {
        JsonArray list = new JsonArray();
        for (JsonObject e : enclosures.values())
            if (lng(e, "projectId") == projectId && (all || lng(e, "parentId") == Math.max(parentId, 0))) list.add(enclosure(e));
        return list;
    }

    private String linkName(JsonObject e) {
        JsonObject up = enclosures.get(lng(e, "parentId"));
        return (up == null ? "" : linkName(up) + "-") + str(e, "name");
    }

    private JsonObject projectByCode(String code) {
        for (JsonObject p : projects.values()) if (str(p, "code").equals(code)) return p;
        return null;
    }

    private boolean owns(JsonObject u, Long enclosureId) {
        for (JsonObject h : each(u, "houses")) if (lng(h, "enclosureId").equals(enclosureId)) return true;
        return false;
    }

    private boolean inProject(JsonObject u, long projectId) {
        for (JsonObject h : each(u, "houses")) {
            JsonObject e = enclosures.get(lng(h, "enclosureId"));
            if (e != null && lng(e, "projectId") == projectId) return true;
        }
        return false;
    }

    /** A device serves the user when it stands in the user's project at one of their houses or above. */
    private boolean reaches(JsonObject u, JsonObject d) {
        if (!inProject(u, lng(d, "projectId"))) return false;
        for (JsonObject h : each(u, "houses"))
            for (JsonObject e = enclosures.get(lng(h, "enclosureId")); e != null; e = enclosures.get(lng(e, "parentId")))
                if (lng(e, "id").equals(lng(d, "enclosureId"))) return true;
        return lng(d, "enclosureId") == 0;
    }

    /** Not yet visited (0) or not yet reviewed (3): still valid, so it can be cancelled and shows its pass code. */
    private static boolean active(JsonObject v) { return lng(v, "status") == 0 || lng(v, "status") == 3; }

    private JsonObject visitor(JsonObject u, long id) {
        for (JsonObject v : visitors) if (lng(v, "visitorRecordId") == id && owns(u, lng(v, "acceptDepart"))) return v;
        return null;
    }

    private String callSetKey(Req r) {
        if (num(r.q.get("empId")) != lng(r.user, "personId")) return null;
        for (JsonObject h : each(r.user, "houses")) {
            JsonObject e = enclosures.get(lng(h, "enclosureId"));
            if (e != null && str(e, "spatialCode").equals(r.q.get("spacialOrgCode")))
                return lng(r.user, "personId") + "|" + str(e, "spatialCode");
        }
        return null;
    }

    private String store(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length == 0) return null;
            String id = String.valueOf(++nextId);
            images.put(id, bytes);
            return id;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String imageUrl(String id) { return id == null ? null : BASE + "v1/image/1/" + id; }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
        parse(ex.getRequestURI().getRawQuery(), r.q);
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) for (String c : cookies.split(";\\s*")) if (c.startsWith("SESSION=")) r.session = c.substring(8);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        copy(ex.getRequestBody(), in);
        String body = in.toString("UTF-8").trim();
        Object out;
        int status = 200;
        synchronized (this) {
            try {
                if (body.startsWith("{")) r.body = JsonParser.parseString(body).getAsJsonObject();
                else parse(body, r.q);
                r.user = users.get(tokens.get(ex.getRequestHeaders().getFirst("x-dalvoza-token")));
                Handler h = routes.get(path);
                // A download answers a short text body naming the version, sent with the Android
                // package content type, so it is not an installable package.
                if (path.startsWith("v1/image/1/") || path.startsWith("app/download/")) {
                    out = path.startsWith("v1") ? images.get(path.substring(11))
                            : ("ruihome " + str(appVersion, "versionName")).getBytes(StandardCharsets.UTF_8);
                    r.type = path.startsWith("v1") ? "image/jpeg" : "application/vnd.android.package-archive";
                    if (out == null) status = 404;
                } else if (canned.containsKey(path)) {
                    out = canned.get(path);
                    if (str(canned.get(path), "code") == null) status = 500;
                } else if (h == null) {
                    status = 404;
                    out = fail("404", "接口不存在");
                } else if (r.user == null && !OPEN.contains(path)) {
                    out = fail("401", "登录已失效，请重新登录");
                } else {
                    out = h.handle(r);
                }
            } catch (Exception e) {
                out = fail("1", "参数错误");
            }
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out
                : (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    // ---- answers, crypto, small JSON helpers ----

    private static JsonObject result(String code, String msg, Object data) {
        JsonObject o = obj("code", code);
        o.addProperty("msg", msg);
        o.add("data", new Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject ok(Object data) { return result("0", "成功", data); }

    private static JsonObject fail(String code, String msg) { return result(code, msg, null); }

    private JsonObject okEnc(JsonElement data) { return ok(aes(gson.toJson(data), true)); }

    /** AES/ECB/PKCS5 with the app's body key, Base64 (EncryptInterceptor + AesCipherUtil); null when it fails. */
    private String aes(String s, boolean encrypt) {
        if (s == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)))
                    : new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts a password the app encrypted with its RSA public key (hutool, PKCS#1, Base64); null when it fails. */
    private String rsa(String s) {
        if (s == null) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsaKey);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** A grayscale PNG showing the digits, black on white. */
    private static byte[] png(String text) throws IOException {
        int s = 6, w = (text.length() * 4 + 1) * s, h = 7 * s;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int cx = x / s - 1, cy = y / s - 1;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && cx / 4 < text.length() && cx % 4 < 3
                        && (FONT[text.charAt(cx / 4) - '0'] >> (14 - cy * 3 - cx % 4) & 1) == 1;
                raw.write(on ? 0 : 255);
            }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Millis from digits, or "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"; null otherwise. */
    private static Long time(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        if (s.trim().matches("\\d{10,}")) return Long.parseLong(s.trim());
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try {
                return new SimpleDateFormat(f).parse(s.trim()).getTime();
            } catch (ParseException ignored) {
            }
        return null;
    }

    private static String format(Long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis); }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        o.add(k, new Gson().toJsonTree(v));
        return o;
    }

    private static void put(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
    }

    private static List<JsonObject> each(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Long lng(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
