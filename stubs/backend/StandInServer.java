// Stand-in for the urgency call server: the REST API of ApiService (users, SMS codes, contacts, calls, rooms, messages, storage signs), data in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    /** Codes the app's screens read. */
    public static final int USER_EXISTS = 10002, NO_SUCH = 10003, BAD_SIG = 10004, WRONG_PASSWORD = 10005,
            SMS_WRONG = 10007, SMS_SEND_ERROR = 10008, SMS_TOO_OFTEN = 10010, ALREADY_REQUESTED = 10012,
            CONTACT_LIMIT = 10013, CALL_DENIED = 10017;
    static final int MAX_CONTACTS = 3;
    /** At most SMS_MAX codes per phone within SMS_LIFETIME, each valid for that long. */
    static final int SMS_MAX = 3;
    static final long SMS_LIFETIME = 10 * 60 * 1000L;
    static final int SIGN_TTL = 3600;
    /** Phone numbers as the app writes them: digits, optionally after a country code and a dash. */
    static final String PHONE = "\\+?(\\d{1,4}-)?\\d{5,15}";
    /** Same date format as the app's RestApiClient. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static class User {
        public String uid, uname, idcard, addr, dev, salt, hash;
        public int gender;
    }

    /** A contact request from one user to another; status 0 asked, 1 agreed, 2 refused, 3/4 deleted by the asker/asked, 5 by both. */
    static class Link {
        String from, to, label;
        int status;
        Date ltdt = new Date();
    }

    static class CallRec {
        JsonObject call;
        Set<String> members = new HashSet<String>();
        Set<String> deletedBy = new HashSet<String>();
        Map<String, Integer> events = new HashMap<String, Integer>();
        List<JsonObject> messages = new ArrayList<JsonObject>();
        JsonObject room;
    }

    interface Api {
        Object call(Map<String, String> q, JsonObject body) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, List<Long>> smsSent = new HashMap<String, List<Long>>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> sigs = new HashMap<String, String>();
    private final List<Link> links = new ArrayList<Link>();
    private final Map<String, CallRec> calls = new LinkedHashMap<String, CallRec>();
    private final Map<String, Object[]> signs = new HashMap<String, Object[]>();
    private long nextSid = 1, nextRoom = 10001;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Api api = apis.get(ex.getRequestURI().getPath().substring(1));
                if (api == null) {
                    send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object result;
                try {
                    JsonElement body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                    synchronized (StandInServer.this) {
                        result = api.call(query(ex), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                sendJson(ex, result instanceof Integer ? result((Integer) result) : result);
            }
        });
        registerApis();
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.context("/upload", new UploadStore(s));
        s.context("/version", new UpdateFiles());
        s.context("/im/", new ImRelay(s));
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server on " + s.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets the other parts of the backend serve their own paths. */
    public void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The last SMS code sent to a phone, in place of reading the SMS. */
    public static String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    /** The user a login signature was given to, or null. */
    public synchronized String uidOfSig(String sig) {
        return sig == null ? null : sigs.get(sig);
    }

    /** The user a storage sign was given to while it is valid, or null. */
    public synchronized String signOwner(String sign) {
        Object[] s = sign == null ? null : signs.get(sign);
        return s != null && (Long) s[1] > System.currentTimeMillis() ? (String) s[0] : null;
    }

    /** Copies the given fields of b onto the call and answers the call. */
    private static JsonObject merge(CallRec c, JsonObject b, String... keys) {
        for (String key : keys) {
            if (b.has(key)) {
                c.call.add(key, b.get(key));
            }
        }
        JsonObject o = c.call.deepCopy();
        o.addProperty("code", 0);
        return o;
    }

    // ---- shared JSON and HTTP helpers ----

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void sendJson(HttpExchange ex, Object value) throws IOException {
        String json = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", code == 0 ? "ok" : "error " + code);
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static long time(JsonObject o, String key) {
        Date d = o.has(key) ? GSON.fromJson(o.get(key), Date.class) : null;
        return d == null ? 0 : d.getTime();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hash(String salt, String pwha) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest((salt + pwha).getBytes(StandardCharsets.UTF_8)));
    }

    // ---- the API ----

    private void api(String path, Api api) {
        apis.put(path, api);
    }

    private JsonObject userJson(User u, int code) {
        JsonObject o = result(code);
        o.addProperty("uid", u.uid);
        o.addProperty("uname", u.uname);
        o.addProperty("idcard", u.idcard);
        o.addProperty("addr", u.addr);
        o.addProperty("gender", u.gender);
        return o;
    }

    /** Checks and uses up the SMS code last sent to the phone. */
    private boolean takeSms(String phone, String code) {
        List<Long> sent = smsSent.get(phone);
        if (code.isEmpty() || !code.equals(smsCodes.get(phone)) || System.currentTimeMillis() - sent.get(sent.size() - 1) > SMS_LIFETIME) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private Link link(String from, String to) {
        for (Link l : links) {
            if (l.from.equals(from) && l.to.equals(to)) {
                return l;
            }
        }
        return null;
    }

    private int countLinks(String from, int maxStatus) {
        int n = 0;
        for (Link l : links) {
            if (l.from.equals(from) && l.status <= maxStatus) {
                n++;
            }
        }
        return n;
    }

    /** Role 1: calls the user made, 2: calls the user was asked to join, else both. */
    private List<CallRec> visibleCalls(String uid, int role) {
        List<CallRec> list = new ArrayList<CallRec>();
        for (CallRec c : calls.values()) {
            boolean own = str(c.call, "uid").equals(uid);
            if (!c.deletedBy.contains(uid) && ((own && role != 2) || (c.members.contains(uid) && role != 1))) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(time(b.call, "ctdt"), time(a.call, "ctdt")));
        return list;
    }

    private JsonObject callList(List<CallRec> list, int offset, int count) {
        JsonObject o = result(0);
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + count); i++) {
            JsonObject call = list.get(i).call.deepCopy();
            JsonArray ms = new JsonArray();
            for (JsonObject m : list.get(i).messages) {
                ms.add(m);
            }
            call.add("messages", ms);
            items.add(call);
        }
        o.add("items", items);
        o.addProperty("total", list.size());
        o.addProperty("lastpage", offset + count >= list.size());
        return o;
    }

    private void registerApis() {
        api("user/code", (q, b) -> {
            String phone = q.getOrDefault("uid", "");
            if (!phone.matches(PHONE)) {
                return SMS_SEND_ERROR;
            }
            boolean reset = "2".equals(q.get("type"));
            if (reset && !users.containsKey(phone)) {
                return NO_SUCH;
            }
            if (!reset && users.containsKey(phone)) {
                return USER_EXISTS;
            }
            long now = System.currentTimeMillis();
            List<Long> sent = smsSent.computeIfAbsent(phone, p -> new ArrayList<Long>());
            sent.removeIf(t -> now - t > SMS_LIFETIME);
            if (sent.size() >= SMS_MAX) {
                return SMS_TOO_OFTEN;
            }
            sent.add(now);
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            lastCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": your code is " + code);
            return 0;
        });
        api("user/register", (q, b) -> {
            String phone = str(b, "uid");
            if (users.containsKey(phone)) {
                return USER_EXISTS;
            }
            if (!takeSms(phone, str(b, "atcd"))) {
                return SMS_WRONG;
            }
            User u = new User();
            u.uid = phone;
            u.idcard = str(b, "idcard");
            u.addr = str(b, "addr");
            u.gender = b.has("gender") ? b.get("gender").getAsInt() : 0;
            u.salt = token(8);
            u.hash = hash(u.salt, str(b, "pwha"));
            users.put(phone, u);
            return 0;
        });
        api("user/login", (q, b) -> {
            User u = users.get(str(b, "uid"));
            if (u == null) {
                return NO_SUCH;
            }
            if (!u.hash.equals(hash(u.salt, str(b, "pwha")))) {
                return WRONG_PASSWORD;
            }
            String sig = token(16);
            sigs.put(sig, u.uid);
            JsonObject o = userJson(u, 0);
            o.addProperty("sig", sig);
            return o;
        });
        api("user/reset", (q, b) -> {
            User u = users.get(str(b, "uid"));
            if (u == null) {
                return NO_SUCH;
            }
            if (!takeSms(u.uid, str(b, "atcd"))) {
                return SMS_WRONG;
            }
            u.hash = hash(u.salt, str(b, "pwha"));
            sigs.values().removeIf(u.uid::equals);
            return 0;
        });
        api("user/device", (q, b) -> {
            User u = users.get(q.get("uid"));
            if (u == null) {
                return NO_SUCH;
            }
            u.dev = q.get("dev");
            return 0;
        });
        api("user/info", (q, b) -> {
            String phone = q.get("phno");
            User u = users.get(phone == null || phone.isEmpty() ? q.get("uid") : phone);
            return u == null ? NO_SUCH : userJson(u, 0);
        });
        api("user/update", (q, b) -> {
            User u = users.get(str(b, "uid"));
            if (u == null) {
                return NO_SUCH;
            }
            if (!u.uid.equals(sigs.get(str(b, "sig")))) {
                return BAD_SIG;
            }
            if (b.has("uname")) {
                u.uname = str(b, "uname");
            }
            if (b.has("idcard")) {
                u.idcard = str(b, "idcard");
            }
            if (b.has("addr")) {
                u.addr = str(b, "addr");
            }
            if (b.has("gender")) {
                u.gender = b.get("gender").getAsInt();
            }
            return userJson(u, 0);
        });

        api("contact/add", (q, b) -> {
            String uid = str(b, "uid"), ctid = str(b, "ctid");
            if (!users.containsKey(uid) || !users.containsKey(ctid)) {
                return NO_SUCH;
            }
            Link l = link(uid, ctid);
            if (l != null && l.status <= 1) {
                return ALREADY_REQUESTED;
            }
            if (countLinks(uid, 1) >= MAX_CONTACTS) {
                return CONTACT_LIMIT;
            }
            if (l == null) {
                l = new Link();
                l.from = uid;
                l.to = ctid;
                links.add(l);
            }
            l.label = str(b, "ctlb").isEmpty() ? str(b, "uname") : str(b, "ctlb");
            l.status = 0;
            l.ltdt = new Date();
            return 0;
        });
        api("contact/invite", (q, b) -> {
            String ctid = str(b, "ctid");
            if (!ctid.matches(PHONE)) {
                return SMS_SEND_ERROR;
            }
            System.out.println("SMS to " + ctid + ": " + str(b, "uid") + " invites you to be an urgency contact");
            return 0;
        });
        api("contact/respond", (q, b) -> {
            Link l = link(str(b, "ctid"), str(b, "uid"));
            if (l == null) {
                return NO_SUCH;
            }
            if (l.status != 0) {
                return ALREADY_REQUESTED;
            }
            l.status = b.get("status").getAsInt() == 1 ? 1 : 2;
            l.ltdt = new Date();
            return 0;
        });
        api("contact/delete", (q, b) -> {
            boolean asker = b.has("ctype") && b.get("ctype").getAsInt() == 0;
            Link l = asker ? link(str(b, "uid"), str(b, "ctid")) : link(str(b, "ctid"), str(b, "uid"));
            if (l == null) {
                return NO_SUCH;
            }
            int status = b.get("status").getAsInt();
            l.status = status >= 3 && status <= 5 ? status : (asker ? 3 : 4);
            l.ltdt = new Date();
            return 0;
        });
        api("contact/list", (q, b) -> {
            String uid = q.get("uid");
            boolean asker = num(q.get("type")) == 0;
            JsonArray items = new JsonArray();
            for (Link l : links) {
                if ((asker ? l.from : l.to).equals(uid)) {
                    User other = users.get(asker ? l.to : l.from);
                    JsonObject c = new JsonObject();
                    c.addProperty("uid", uid);
                    c.addProperty("ctid", other.uid);
                    c.addProperty("uname", other.uname);
                    c.addProperty("ctlb", asker ? l.label : null);
                    c.addProperty("status", l.status);
                    c.add("ltdt", GSON.toJsonTree(l.ltdt));
                    items.add(c);
                }
            }
            JsonObject o = result(0);
            o.add("items", items);
            o.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return o;
        });

        api("call/upload", (q, b) -> {
            String uid = str(b, "uid");
            if (!users.containsKey(uid)) {
                return NO_SUCH;
            }
            String cid = str(b, "cid").isEmpty() ? uid + "-" + UUID.randomUUID() : str(b, "cid");
            CallRec c = calls.get(cid);
            if (c == null) {
                // A live call needs someone to call: the caller's agreed contacts.
                c = new CallRec();
                for (Link l : links) {
                    if (l.from.equals(uid) && l.status == 1) {
                        c.members.add(l.to);
                    }
                }
                int status = b.has("status") && b.get("status").getAsInt() != 0 ? b.get("status").getAsInt() : 1;
                if (status == 1 && c.members.isEmpty()) {
                    return CALL_DENIED;
                }
                c.call = new JsonObject();
                c.call.addProperty("cid", cid);
                c.call.addProperty("uid", uid);
                c.call.addProperty("status", status);
                c.call.add("ctdt", GSON.toJsonTree(new Date()));
                calls.put(cid, c);
            }
            return merge(c, b, "ctype", "cgid", "flag", "ctdt", "location");
        });
        api("call/sync", (q, b) -> {
            CallRec c = calls.get(str(b, "cid"));
            if (c == null || !str(c.call, "uid").equals(str(b, "uid"))) {
                return NO_SUCH;
            }
            return merge(c, b, "ctype", "status", "cgid", "flag", "location");
        });
        api("call/event", (q, b) -> {
            CallRec c = calls.get(q.get("cid"));
            if (c == null) {
                return NO_SUCH;
            }
            c.events.put(q.get("uid"), num(q.get("type")));
            return 0;
        });
        api("call/delete", (q, b) -> {
            CallRec c = calls.get(q.get("cid"));
            if (c == null) {
                return NO_SUCH;
            }
            c.deletedBy.add(q.get("uid"));
            return 0;
        });
        api("call/room/create", (q, b) -> {
            CallRec c = calls.get(q.get("cid"));
            if (c == null || !str(c.call, "uid").equals(q.get("uid"))) {
                return NO_SUCH;
            }
            if (c.room == null) {
                c.room = new JsonObject();
                c.room.addProperty("crid", nextRoom++);
                c.room.addProperty("cid", q.get("cid"));
                c.room.addProperty("uid", q.get("uid"));
                c.room.add("ctdt", GSON.toJsonTree(new Date()));
                c.call.addProperty("crid", c.room.get("crid").getAsString());
            }
            return 0;
        });
        api("call/room/close", (q, b) -> {
            CallRec c = calls.get(q.get("cid"));
            if (c == null) {
                return NO_SUCH;
            }
            if (str(c.call, "uid").equals(q.get("uid"))) {
                c.room = null;
                c.call.addProperty("status", 2);
            } else {
                c.events.put(q.get("uid"), 6);
            }
            return 0;
        });
        api("call/room", (q, b) -> {
            CallRec c = calls.get(q.get("cid"));
            if (c == null || c.room == null) {
                return NO_SUCH;
            }
            JsonObject o = c.room.deepCopy();
            o.add("cgid", c.call.get("cgid"));
            o.addProperty("code", 0);
            return o;
        });
        api("call/live", (q, b) -> {
            List<CallRec> list = visibleCalls(q.get("uid"), num(q.get("role")));
            list.removeIf(c -> c.call.get("status").getAsInt() != 1);
            return callList(list, 0, list.size());
        });
        api("call/log", (q, b) -> {
            long from = q.get("from") == null || q.get("from").isEmpty() ? 0 : Long.parseLong(q.get("from"));
            List<CallRec> list = visibleCalls(q.get("uid"), num(q.get("role")));
            list.removeIf(c -> time(c.call, "ctdt") <= from);
            return callList(list, 0, list.size());
        });
        api("call/list", (q, b) -> {
            long time = Long.parseLong(q.get("time"));
            boolean older = num(q.get("from")) == 0;
            List<CallRec> list = visibleCalls(q.get("uid"), num(q.get("type")));
            if (time > 0) {
                list.removeIf(c -> older ? time(c.call, "ctdt") >= time : time(c.call, "ctdt") <= time);
            }
            return callList(list, num(q.get("offset")), num(q.get("count")));
        });

        api("message/upload", (q, b) -> {
            CallRec c = calls.get(str(b, "cid"));
            if (c == null) {
                return NO_SUCH;
            }
            JsonObject m = b.deepCopy();
            m.addProperty("sid", nextSid++);
            if (!m.has("ctdt")) {
                m.add("ctdt", GSON.toJsonTree(new Date()));
            }
            c.messages.add(m);
            JsonObject o = result(0);
            JsonArray items = new JsonArray();
            items.add(m);
            o.add("items", items);
            o.add("sid", m.get("sid"));
            return o;
        });
        api("message/update", (q, b) -> {
            if (!str(b, "uid").equals(sigs.get(str(b, "sig")))) {
                return BAD_SIG;
            }
            for (CallRec c : calls.values()) {
                for (JsonObject m : c.messages) {
                    if (m.get("sid").getAsLong() == b.get("sid").getAsLong()) {
                        for (String key : new String[] {"turl", "mname", "flag"}) {
                            if (b.has(key) && !str(b, key).isEmpty() && !str(b, key).equals("0")) {
                                m.add(key, b.get(key));
                            }
                        }
                        return 0;
                    }
                }
            }
            return NO_SUCH;
        });

        api("storage/sign", (q, b) -> {
            String uid = str(b, "uid");
            if (!users.containsKey(uid)) {
                return NO_SUCH;
            }
            String sign = token(20);
            signs.put(sign, new Object[] {uid, System.currentTimeMillis() + SIGN_TTL * 1000L});
            JsonObject o = result(0);
            o.addProperty("p", SIGN_TTL);
            o.addProperty("sign", sign);
            return o;
        });
    }
}
