// Stand-in backend part: the update server; /version lists the published version as UpdateChecker reads it, and
// /version/<file> serves its file with its length, byte ranges and MD5.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class UpdateFiles implements HttpHandler {
    private static volatile UpdateFiles current;

    private JsonObject version;
    private byte[] file;

    public UpdateFiles() {
        current = this;
    }

    /** Publishes a version and its file on the running server. */
    public static void publish(String appName, int verCode, String verName, String desc, byte[] file) throws NoSuchAlgorithmException {
        JsonObject v = new JsonObject();
        v.addProperty("appName", appName);
        v.addProperty("verCode", verCode);
        v.addProperty("verName", verName);
        v.addProperty("verDesc", desc);
        v.addProperty("downloadPath", appName + "_" + verCode + ".apk");
        v.addProperty("fileLength", file.length);
        v.addProperty("fileVerify", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))));
        synchronized (current) {
            current.version = v;
            current.file = file;
        }
    }

    /** Marks the published version's urgency as the server's stateUrgent does (5 and over: urgent). */
    public static void setUrgency(int stateUrgent) {
        synchronized (current) {
            current.version.addProperty("stateUrgent", stateUrgent);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/version/?", "");
        int code = 200;
        byte[] out = new byte[0];
        if (path.isEmpty()) {
            JsonArray list = new JsonArray();
            if (version != null) {
                version.addProperty("serverList", "http://" + ex.getRequestHeaders().getFirst("Host") + "/version");
                list.add(version);
            }
            out = list.toString().getBytes(StandardCharsets.UTF_8);
        } else if (version == null || !path.equals(version.get("downloadPath").getAsString())) {
            code = 404;
        } else {
            String range = ex.getRequestHeaders().getFirst("Range");
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("^bytes=(\\d+)-.*$", "$1"));
            ex.getResponseHeaders().set("Content-MD5", version.get("fileVerify").getAsString());
            if (start >= file.length) {
                code = 416;
            } else {
                out = Arrays.copyOfRange(file, start, file.length);
                if (range != null) {
                    code = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
                }
            }
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
