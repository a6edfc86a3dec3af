/*
 * Process-wide singleton that keeps the SDK sign-in values, creates and starts the SDK's
 * AVContext, and reports the asynchronous start result by broadcast. Calls must run init, then
 * setup, then startContext, because init supplies the context that both createInstance and the
 * completion broadcast use. stopContext resets the call state but keeps the AVContext object,
 * while destroy releases it and the render view, so a later start creates a fresh one.
 */
package com.solrifen.urgencycall.av;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.common.util.Logger;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;

/**
 * Holds the AV SDK context of the live call, its room, the render view and the shown video ids.
 */
public class AvContext {

    private static final String TAG = "AvContext";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AvContext instance = new AvContext();

    private Context context;
    private AVContext avContext;
    /**
     * True from the start call until its callback runs, or until start returns an immediate error.
     */
    private boolean starting = false;
    /**
     * True only after a start callback with result 0; stopContext clears it.
     */
    private boolean initialized = false;

    private int appId;
    private String accountType;
    private String identifier;
    private String userSig;

    private AVRoomMulti room;
    private ArrayList<String> viewIds = new ArrayList<String>();
    private ArrayList<String> remoteVideoIds = new ArrayList<String>();
    private boolean frontCamera = true;
    private View renderView;

    public static AvContext getInstance() {
        return instance;
    }

    public void init(Context c) {
        // The application context is stored so the long-lived singleton holds no activity.
        context = c.getApplicationContext();
    }

    public void setup(int appId, String accountType, String identifier, String userSig) {
        this.appId = appId;
        this.accountType = accountType;
        this.identifier = identifier;
        this.userSig = userSig;
    }

    /**
     * Starts the SDK context; the result arrives as ACTION_START_CONTEXT_COMPLETE with "result".
     */
    public int startContext() {
        if (avContext == null) {
            // Created once and reused across start and stop cycles until destroy clears it.
            avContext = AVContext.createInstance(context);
        }
        starting = true;
        int ret = avContext.start(appId, accountType, identifier, userSig, new AVContext.StartCompleteCallback() {
            @Override
            public void onComplete(int result) {
                Logger.info(TAG, "start context result = %d", result);
                starting = false;
                // Only a result of 0 counts as started; any other value is passed to listeners
                // unchanged in the broadcast.
                initialized = result == 0;
                Intent intent = new Intent("com.solrifen.urgencycall.ACTION_START_CONTEXT_COMPLETE");
                intent.putExtra("result", result);
                context.sendBroadcast(intent);
            }
        });
        // A nonzero immediate return clears the flag here; the caller receives the code and
        // handles the failure itself.
        if (ret != 0) {
            starting = false;
        }
        return ret;
    }

    public boolean hasContext() {
        return avContext != null;
    }

    public boolean isStarting() {
        return starting;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AVContext getAvContext() {
        return avContext;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public void setRoom(AVRoomMulti room) {
        this.room = room;
    }

    public ArrayList<String> getViewIds() {
        return viewIds;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * The given view becomes the render surface; its holders hear ACTION_SURFACE_CREATED.
     */
    public void setRenderView(Context c, View view) {
        renderView = view;
        // The broadcast goes out through the caller's context, not the stored application context.
        c.sendBroadcast(new Intent("com.solrifen.urgencycall.ACTION_SURFACE_CREATED"));
    }

    public void setVideoSize(Context c, int width, int height) {
        // Does nothing when there is no render view or it has no layout params yet.
        if (renderView == null || renderView.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = renderView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // A view added straight to WindowManager must be resized through updateViewLayout;
        // setLayoutParams alone works only inside a normal view hierarchy.
        if (lp instanceof WindowManager.LayoutParams) {
            ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(renderView, lp);
        } else {
            renderView.setLayoutParams(lp);
        }
    }

    public void setRemoteVideo(String id, int videoSrcType, boolean show) {
        Logger.info(TAG, "remote video %s type %d shown %s", id, videoSrcType, show);
        // Removing first keeps one entry per id, and an id shown again moves to the end.
        remoteVideoIds.remove(id);
        if (show) {
            remoteVideoIds.add(id);
        }
    }

    public void stopContext() {
        if (avContext != null) {
            avContext.stop();
        }
        initialized = false;
        starting = false;
        room = null;
        viewIds.clear();
        remoteVideoIds.clear();
    }

    /**
     * Does not stop the context itself, so callers run stopContext first, as the service's
     * onDestroy does.
     */
    public void destroy() {
        if (avContext != null) {
            avContext.destroy();
        }
        avContext = null;
        renderView = null;
    }
}
