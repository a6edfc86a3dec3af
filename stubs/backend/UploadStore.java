// Stand-in backend part: the upload target behind the upload SDK stand-in; keeps each file PUT with a valid storage
// sign in memory under its path, answers the URL it is served from, and serves it back on GET.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UploadStore implements HttpHandler {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final StandInServer server;

    public UploadStore(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        synchronized (this) {
            if ("PUT".equals(ex.getRequestMethod())) {
                if (server.signOwner(ex.getRequestHeaders().getFirst("Authorization")) == null) {
                    code = 401;
                } else if ("*".equals(ex.getRequestHeaders().getFirst("If-None-Match")) && files.containsKey(path)) {
                    code = 412;
                } else {
                    files.put(path, StandInServer.readAll(ex.getRequestBody()));
                }
                out = (code == 200 ? "http://" + ex.getRequestHeaders().getFirst("Host") + path : "refused").getBytes(StandardCharsets.UTF_8);
            } else {
                out = files.get(path);
                if (out == null) {
                    code = 404;
                    out = new byte[0];
                }
            }
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
