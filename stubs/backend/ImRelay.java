// Stand-in backend part: the IM relay behind the IM SDK stand-in; a message queue per user, groups with members and owner.
package backend;

import static backend.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImRelay implements HttpHandler {
    private static volatile ImRelay current;

    private final StandInServer server;
    private final Map<String, List<JsonObject>> queues = new HashMap<String, List<JsonObject>>();
    private final Map<String, String> owners = new HashMap<String, String>();
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
    private int groupCount;

    public ImRelay(StandInServer server) {
        this.server = server;
        current = this;
    }

    /** The custom data of the messages waiting for a user, oldest first (for tests). */
    public static List<String> pending(String user) {
        List<String> list = new ArrayList<String>();
        synchronized (current) {
            for (JsonObject msg : current.queue(user)) {
                for (JsonElement e : msg.getAsJsonArray("elems")) {
                    list.add(new String(Base64.getDecoder().decode(e.getAsJsonObject().get("data").getAsString()), StandardCharsets.UTF_8));
                }
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int code;
        synchronized (this) {
            code = serve(ex.getRequestURI().getPath().substring("/im/".length()), req, reply);
        }
        reply.addProperty("code", code);
        StandInServer.sendJson(ex, reply);
    }

    private List<JsonObject> queue(String user) {
        return queues.computeIfAbsent(user, u -> new ArrayList<JsonObject>());
    }

    // Answers the request into reply and returns its code: 0 done, 6014 not logged in,
    // 70001 not the user's login signature, 10010 no such group or not a member of it, 10007 only the owner may remove members.
    private int serve(String op, JsonObject req, JsonObject reply) {
        String user = str(req, "user");
        if (op.equals("login")) {
            if (user.isEmpty() || !user.equals(server.uidOfSig(str(req, "sig")))) {
                return 70001;
            }
            queue(user);
            return 0;
        }
        if (op.equals("poll")) {
            JsonArray msgs = new JsonArray();
            for (JsonObject msg : queue(user)) {
                msgs.add(msg);
            }
            queue(user).clear();
            reply.add("msgs", msgs);
            return 0;
        }
        if (op.equals("send")) {
            String sender = str(req, "sender");
            String peer = str(req, "peer");
            if (sender.isEmpty()) {
                return 6014;
            }
            if (str(req, "type").equals("C2C")) {
                // The receiver's conversation is the one with the sender.
                req.addProperty("peer", sender);
                queue(peer).add(req);
                return 0;
            }
            Set<String> group = members.get(peer);
            if (group == null || !group.contains(sender)) {
                return 10010;
            }
            for (String m : group) {
                if (!m.equals(sender)) {
                    queue(m).add(req);
                }
            }
            return 0;
        }
        if (op.equals("group/create")) {
            if (user.isEmpty()) {
                return 6014;
            }
            String groupId = "@group#" + (++groupCount);
            Set<String> group = new LinkedHashSet<String>();
            group.add(user);
            for (JsonElement e : req.getAsJsonArray("members")) {
                group.add(e.getAsString());
            }
            owners.put(groupId, user);
            members.put(groupId, group);
            reply.addProperty("groupId", groupId);
            return 0;
        }
        if (op.equals("group/info")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("groupIds")) {
                if (!owners.containsKey(e.getAsString())) {
                    return 10010;
                }
                list.add(owners.get(e.getAsString()));
            }
            reply.add("owners", list);
            return 0;
        }
        String groupId = str(req, "groupId");
        Set<String> group = members.get(groupId);
        if (group == null || !group.contains(user)) {
            return 10010;
        }
        if (op.equals("group/members")) {
            JsonArray list = new JsonArray();
            for (String m : group) {
                list.add(m);
            }
            reply.add("members", list);
            return 0;
        }
        boolean invite = op.equals("group/invite");
        if (!invite && !user.equals(owners.get(groupId))) {
            return 10007;
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("members")) {
            String m = e.getAsString();
            if (invite) {
                group.add(m);
            }
            boolean done = invite || group.remove(m);
            JsonObject r = new JsonObject();
            r.addProperty("user", m);
            r.addProperty("result", done ? 0 : 1);
            results.add(r);
        }
        reply.add("results", results);
        return 0;
    }
}
