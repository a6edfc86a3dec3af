/*
 * Shows saved messages in a pull-to-refresh sticky-header grid, lets the user open media items and
 * delete a call after confirming. onCreate posts task 286 to UrgencyCallManager with this activity
 * as callback, and onResult then builds the CallHistoryAdapter from the messages in CallDataCache.
 * Pulling down posts 288 and pulling up posts 287; both reload the adapter from the cache on
 * success. A call click opens a confirm dialog whose confirm button posts 289 with the chosen call
 * id. Tapping a message of type 1, 2 or 4 builds an ACTION_VIEW intent, which startIntentSafely
 * routes to a cached player component.
 */
package com.solrifen.urgencycall.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrifen.dao.Call;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.solrifen.urgencycall.crypto.MimeTypes;
import com.solrifen.urgencycall.store.CallDataCache;
import com.solrifen.urgencycall.adapter2.StickyHeaderGridView;

import java.util.List;

public class UI_RecordHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<StickyHeaderGridView>, UrgencyCallManager.ResultCallback, CallHistoryAdapter.OnCallClickListener {
    private CallHistoryAdapter historyAdapter;
    private PullToRefreshStickyHeaderGridView pullToRefreshGridView;
    private GridView gridView;
    private MessageDialog confirmDialog;
    /**
     * Set by onCallClick before the dialog is confirmed, sent with task 289, and reset to empty
     * when the reply to 289 arrives.
     */
    private String selectedCallId;
    // Player component resolved once and reused for later playback intents
    private static String targetPackage;
    /**
     * Set only together with targetPackage, and only read while targetPackage is non-empty.
     */
    private static String targetClassName;
    /**
     * MIME type the cached component was resolved for; a new type forces a new lookup.
     */
    private static String targetType;
    /**
     * The resolved component is cached in static fields, so it is shared by every instance of this
     * activity. It is resolved again while the cached package is empty or cached for another type.
     */
    private void startIntentSafely(Intent intent) {
        try {
            // Example: a component cached for "video/mp4" and an intent typed "audio/mpeg"
            // triggers a new query. TextUtils.equals treats two nulls as equal, so an untyped
            // intent can reuse a cache built for another untyped intent.
            if(TextUtils.isEmpty(targetPackage) || !TextUtils.equals(targetType, intent.getType())) {
                // Cleared before the query, so a lookup that finds nothing leaves no component
                // from an earlier type.
                targetPackage = null;
                targetType = intent.getType();
                // Prefer default-only matches, then fall back to any match
                List<ResolveInfo> resolveInfos = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfos == null || resolveInfos.size() < 1) {
                    resolveInfos = this.getPackageManager().queryIntentActivities(intent, 0);
                }

                if(resolveInfos != null && resolveInfos.size() > 0) {
                    // Only the first match is used; the order of the list comes from
                    // PackageManager.
                    ResolveInfo info = resolveInfos.get(0);
                    ComponentInfo componentInfo;
                    if(info.activityInfo != null) {
                        componentInfo = info.activityInfo;
                    } else {
                        // The fallback to serviceInfo may also give null, and the null check below
                        // handles that.
                        componentInfo = info.serviceInfo;
                    }

                    if(componentInfo != null) {
                        targetPackage = componentInfo.packageName;
                        targetClassName = componentInfo.name;
                    }
                }
            }

            // With no resolved component, the intent is sent unchanged and the system picks a
            // handler.
            if(!TextUtils.isEmpty(targetPackage)) {
                intent.setComponent(new ComponentName(targetPackage, targetClassName));
            }

            this.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
            Toast.makeText(this, R.string.txt_text_message_no_player, Toast.LENGTH_SHORT).show();
            targetPackage = null;
            targetClassName = null;
        }
    }

    @Override
    public void onResult(int task, int result, Object param) {
        Logger.log("post task = %d, result = %d", task, result);
        // Task 286 is the load posted from onCreate. It creates the adapter and attaches it to
        // gridView whatever the result, so this is where historyAdapter is first set.
        if(task == 286) {
            this.historyAdapter = new CallHistoryAdapter(this, CallDataCache.getInstance().getMessages(), this);
            this.gridView.setAdapter(this.historyAdapter);
            this.historyAdapter.notifyDataSetChanged();
        } else if(task != 287 && task != 288) {
            if(task == 289) {
                // Cleared whatever the result, so the id is kept only between the confirm click
                // and its reply.
                this.selectedCallId = "";
                if(result == 0) {
                    this.historyAdapter.setMessages(CallDataCache.getInstance().getMessages());
                    this.historyAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // The refresh indicator is stopped on failure too, so the list does not stay in the
            // refreshing state.
            if(this.pullToRefreshGridView != null) {
                this.pullToRefreshGridView.onRefreshComplete();
            }

            if(result == 0) {
                this.historyAdapter.setMessages(CallDataCache.getInstance().getMessages());
                this.historyAdapter.notifyDataSetChanged();
            }
        }

        // Checked for every task after the list update: 0 shows nothing, 10083 and 10093 show the
        // no-internet message, and any other code shows the unknown-error message.
        switch(result) {
            case 0:
                break;
            case 10083:
            case 10093:
                Toast.makeText(this, R.string.txt_text_message_no_internet, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.txt_text_unknown_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCallClick(int position, Call call) {
        // Built once and reused. Its confirm button reports to this activity's onClick.
        if(this.confirmDialog == null) {
            this.confirmDialog = new MessageDialog(this);
            this.confirmDialog.setTitle(this.getString(R.string.txt_dialog_title_tips));
            this.confirmDialog.setConfirmListener(this);
            this.confirmDialog.setContent(this.getString(R.string.txt_dialog_call_delete));
        }

        this.confirmDialog.showDialog();
        this.selectedCallId = call.getCid();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StickyHeaderGridView> refreshView) {
        UrgencyCallManager.getInstance().postWithDataAndArg(288, this, null, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StickyHeaderGridView> refreshView) {
        UrgencyCallManager.getInstance().postWithCallback(287, this);
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's confirm button is handled here.
        if(v.getId() == R.id.btn_confirm) {
            if(this.confirmDialog != null) {
                this.confirmDialog.dismissDialog();
            }

            UrgencyCallManager.getInstance().postWithData(289, this, this.selectedCallId);
        }

    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ui_record_history);
        this.pullToRefreshGridView = (PullToRefreshStickyHeaderGridView)this.findViewById(R.id.gv_record);
        if(this.pullToRefreshGridView != null) {
            this.gridView = this.pullToRefreshGridView.getRefreshableView();
            this.gridView.setOnItemClickListener(this);
            // BOTH turns on pull-down (task 288) and pull-up (task 287) through the two onPull
            // callbacks.
            this.pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
            this.pullToRefreshGridView.setOnRefreshListener(this);
            View emptyView = this.findViewById(R.id.ll_empty);
            if(emptyView != null) {
                // GridView shows this view while the adapter has no items.
                this.gridView.setEmptyView(emptyView);
            }
        }

        this.setTitleRes(R.string.txt_title_history);
        // Posted last, after gridView is set, because the reply to 286 attaches the adapter to
        // gridView.
        UrgencyCallManager.getInstance().postWithCallback(286, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = this.historyAdapter.getMessage(position);
        // Other message types ignore taps.
        if(msg != null && (msg.getMtype().intValue() == 1 || msg.getMtype().intValue() == 2 || msg.getMtype().intValue() == 4)) {
            Logger.logTagged("History", "Message info: %s, %s", msg.getDurl(), msg.getPath());
            String url = "";
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            if(msg.getPath() != null) {
                url = "file://" + msg.getPath();
            } else if(!TextUtils.isEmpty(msg.getDurl())) {
                url = msg.getDurl();
            }

            if(!TextUtils.isEmpty(url)) {
                // The type is derived from the URL string and also decides whether
                // startIntentSafely can reuse its cached component.
                String mtype = MimeTypes.getMimeType(url);
                viewIntent.setDataAndType(Uri.parse(url), mtype);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startIntentSafely(viewIntent);
            }
        }

    }
}
