// Stand-in for the Tencent IM SDK's manager: logs in to the IM relay of the stand-in backend (system property
// standin.url), sends through it, and polls it for the logged-in user's messages, delivered on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    interface Reply {
        void onReply(JsonObject reply);
    }

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tim-relay");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private TIMConnListener connListener;
    private volatile String loginUser = "";
    private ScheduledFuture<?> polling;

    /**
     * This setup call and the five after it do nothing in this stub, while the SDK applies them to
     * reporting, storage, environment and logging.
     */
    public void disableBeaconReport() {
    }

    public void disableRecentContact() {
    }

    public void disableStorage() {
    }

    public void setEnv(int env) {
    }

    public void initLogSettings(boolean enabled, String path) {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    /**
     * This does nothing here, and login works without it, whereas the SDK must be initialised with
     * it before login.
     */
    public void init(Context context) {
    }

    /**
     * A fixed string in this stub, in place of the version number the SDK reports.
     */
    public String getVersion() {
        return "stand-in";
    }

    // The relay neither forces users offline nor expires signatures, and pushes nothing offline.
    public void setUserStatusListener(TIMUserStatusListener listener) {
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return loginUser.isEmpty() ? null : new TIMConversation(type, peer);
    }

    /**
     * sdkAppId is ignored, and the identifier and signature go to the relay at standin.url rather
     * than to Tencent's servers; the user's account type and app id are never sent.
     */
    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack cb) {
        JsonObject body = new JsonObject();
        body.addProperty("user", user.getIdentifier());
        body.addProperty("sig", userSig);
        request("login", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                loginUser = user.getIdentifier();
                synchronized (TIMManager.this) {
                    if (polling == null) {
                        // Messages arrive by polling the relay every 300 ms rather than being
                        // pushed over the SDK's connection, and onDisconnected is never called.
                        polling = worker.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                poll();
                            }
                        }, 0, 300, TimeUnit.MILLISECONDS);
                    }
                }
                if (connListener != null) {
                    connListener.onConnected();
                }
                cb.onSuccess();
            }
        }, cb);
    }

    // Logging out is local: the relay keeps the user's messages until the next login.
    public void logout(final TIMCallBack cb) {
        loginUser = "";
        synchronized (this) {
            if (polling != null) {
                polling.cancel(false);
                polling = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    private void poll() {
        final String user = loginUser;
        if (user.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("user", user);
        final JsonObject reply;
        try {
            reply = post("poll", body);
        } catch (Exception e) {
            return;
        }
        JsonArray msgs = reply.getAsJsonArray("msgs");
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        final List<TIMMessage> list = new ArrayList<TIMMessage>();
        for (JsonElement e : msgs) {
            list.add(TIMMessage.fromJson(e.getAsJsonObject()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user.equals(loginUser)) {
                    for (TIMMessageListener l : messageListeners) {
                        l.onNewMessages(list);
                    }
                }
            }
        });
    }

    // Runs the relay call on the worker thread and answers on the main looper; cb is a TIMCallBack or TIMValueCallBack.
    void request(final String path, final JsonObject body, final Reply ok, final Object cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String desc = "";
                JsonObject reply = null;
                try {
                    reply = post(path, body);
                    code = reply.get("code").getAsInt();
                } catch (Exception e) {
                    code = 6012;
                    desc = String.valueOf(e);
                }
                final int fCode = code;
                final String fDesc = desc;
                final JsonObject fReply = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 0) {
                            ok.onReply(fReply);
                        } else if (cb instanceof TIMCallBack) {
                            ((TIMCallBack) cb).onError(fCode, fDesc);
                        } else {
                            ((TIMValueCallBack<?>) cb).onError(fCode, fDesc);
                        }
                    }
                });
            }
        });
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        URL url = new URL(System.getProperty("standin.url", "http://127.0.0.1:8765") + "/im/" + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
        } finally {
            conn.disconnect();
        }
    }
}
