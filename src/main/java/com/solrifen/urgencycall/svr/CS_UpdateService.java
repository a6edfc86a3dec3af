/*
 * Android service that checks for a newer app version, prompts the user, then downloads and
 * installs it. startCheckVersion starts the service with the background check action only when
 * more than two days have passed since the saved time. onHandleMessage routes each Intent action
 * to checkUpdate or startDownload. Results are not shown directly: checkUpdate and the downloader
 * post numeric codes to handler, which shows dialogs over the top activity and notifications under
 * id 900. The static lastUpdateTime, mirrored in AuthStore, links the two-day start gate to the
 * 24-hour prompt gate.
 */
package com.solrifen.urgencycall.svr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.solvefen.UpdateChecker;
import com.solvefen.UpdateDownloader;
import com.solvefen.VersionInfo;
import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.store.AuthStore;
import com.solrifen.urgencycall.ui.ActivityManager;

import java.io.File;

/**
 * 此Service用于检测版本和更新版本之用
 */
public class CS_UpdateService extends MessageService {

    /**
     * In-memory copy of the saved time in milliseconds. The value -1 means not yet loaded, and
     * getLastUpdateTime reads the store while the value is not positive.
     */
    private static long lastUpdateTime = -1;

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private UpdateChecker updateChecker = null;

    /**
     * At most one download runs at a time; startDownload replaces this task only after the old one
     * has finished.
     */
    private UpdateDownloader downloadTask = null;

    private NotificationManager notificationManager = null;

    /**
     * notification and notificationView are rebuilt by cases 1 and 4, and case 2 changes them in
     * place to show progress.
     */
    private Notification notification = null;

    private RemoteViews notificationView = null;

    /**
     * Runs on the thread that created the service. The message codes come from checkUpdate and
     * from the downloader, which is given this handler. Code 9, an urgent version, is shown as 6.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case 9:
                    case 6:  // 版本更新提示对话框处理器
                        showUpdateDialog();
                        break;
                    case 7: //版本升级提示错误
                        showUpdateErrorDialog();
                        break;
                    case 8://已是最新版本
                        showNoUpdateDialog();
                        break;
                    case 1:// 版本下载通知到通知中心
                        // Builds the progress notification that later case 2 messages update.
                        showDownloadNotification(msg.obj.toString());
                        break;
                    case 4:// 版本下载失败，提示通知到通知中心
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationView = new RemoteViews(getPackageName(), R.layout.view_notification_text_item);
                        notificationView.setTextViewText(R.id.notificationTitle, getString(R.string.dlg_app_updating_downloading_error));
                        // Tapping the failure notice sends START_DOWNLOAD back to this service, so
                        // the download is retried.
                        Intent notificationIntent = new Intent(getApplicationContext(), CS_UpdateService.class);
                        notificationIntent.setAction("com.solrifen.update.action.START_DOWNLOAD");
                        PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, 0);
                        mBuilder.setContentIntent(contentIntent);
                        mBuilder.setContent(notificationView);
                        notification = mBuilder.build();
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        // Uses the same id 900 as the progress notification, so the failure notice
                        // replaces it instead of adding a second one.
                        notificationManager.notify(900, notification);
                        // The service stops after a failure; a tap on the notice starts it again
                        // through the PendingIntent.
                        stopSelf();
                        break;
                    case 2:// 更新通知进度
                        // arg1 is shown as a percent against a maximum of 100. For example, 45
                        // shows "45%" and fills the bar to 45 of 100.
                        notificationView.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
                        notificationView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
                        // Posting again under id 900 refreshes the existing notification with the
                        // changed view.
                        notificationManager.notify(900, notification);
                        break;
                    case 3:// 下载成功，启动apk安装
                        try {
                            // obj carries the downloaded file's path as text.
                            Uri uri = Uri.fromFile(new File(msg.obj.toString()));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is required to start an activity from a service context
                            // rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // This MIME type makes the system package installer open the file.
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // Stops whether or not the installer could be launched.
                        stopSelf();
                        break;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * With a null context, or once a positive time is cached, the cached value is returned as is.
     * Otherwise the store is read with a default of 0, so a time that was never saved reads as 0
     * and is looked up again on every call.
     */
    static long getLastUpdateTime(Context context) {
        if (context != null && lastUpdateTime <= 0) {
            lastUpdateTime = new AuthStore(context).getLong("pref_key_last_update_notification", 0L);
            return lastUpdateTime;
        }
        return lastUpdateTime;
    }

    private void showDialog(String title, String content, String confirmText, DialogInterface.OnClickListener confirmListener, String cancelText) {
        showDialog(title, content, confirmText, confirmListener, cancelText, null, true);
    }

    private void showDialog(String title, String content, String confirmText, DialogInterface.OnClickListener confirmListener, String cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        showDialog(title, content, confirmText, confirmListener, cancelText, cancelListener, cancelable, false);
    }

    /**
     * The dialog is attached to the top activity because the service has no window of its own to
     * host it.
     */
    private void showDialog(String title, String content, String confirmText, DialogInterface.OnClickListener confirmListener, String cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable, boolean alignContentLeft) {
        Logger.log("show dialog from main thread?");
        UpdateDialog dlg = new UpdateDialog(ActivityManager.getInstance().getTopActivity(), title, content, confirmText, confirmListener, cancelText, cancelListener, cancelable);
        if (alignContentLeft) {
            dlg.alignContentLeft();
        }
        dlg.show();
    }

    private void showDialog(String title, String content, String confirmText, DialogInterface.OnClickListener confirmListener, String cancelText, boolean cancelable) {
        showDialog(title, content, confirmText, confirmListener, cancelText, null, true, cancelable);
    }

    /**
     * Updates the cache and the store together, so later getLastUpdateTime calls need no reload.
     */
    static void saveLastUpdateTime(Context context) {
        lastUpdateTime = System.currentTimeMillis();
        new AuthStore(context).putLong("pref_key_last_update_notification", lastUpdateTime);
    }

    /**
     * userRequested true means a check the user asked for, which runs now and reports every outcome by
     * dialog. false means a background check, which stays silent except for a new-version prompt
     * at most once per 24 hours. The timestamp is saved when that prompt is shown or when no
     * update exists.
     */
    private void checkUpdate(boolean userRequested) {
        boolean check = userRequested || updateChecker.isCacheExpiredDaily();
        int errorCode = check ? updateChecker.checkDefaultServers() : 0;

        // A check skipped inside its day (the cached result is used), or error code 0, counts as a
        // usable result. Any other error only shows a dialog for user-requested checks.
        if (!check || errorCode == 0) {
            if (updateChecker.hasNewVersion()) {
                // Urgent versions bypass both the user flag and the 24-hour gate and do not save
                // the time, so every background check that finds one prompts again.
                if (updateChecker.isUrgent()) {
                    handler.sendEmptyMessage(9);
                } else {
                    if (userRequested) {
                        handler.sendEmptyMessage(6);
                    } else if (System.currentTimeMillis() - getLastUpdateTime(this) > 24 * 60 * 60 * 1000) {
                        saveLastUpdateTime(this);
                        handler.sendEmptyMessage(6);
                    }
                }
            } else {
                if (userRequested) {
                    handler.sendEmptyMessage(8);
                } else {
                    // Saving the time here means startCheckVersion will not start another
                    // background check within the next two days.
                    saveLastUpdateTime(this);
                }
            }
        } else {
            // Background failures stay silent and save no time, so the next startCheckVersion call
            // can retry.
            if (userRequested) {
                handler.sendEmptyMessage(7);
            }
        }
    }

    /**
     * 发送下载进度通知
     */
    private void showDownloadNotification(String newVersion) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(getString(R.string.dlg_app_updating_beginning));
            // Replaces any earlier view, so case 2 updates draw on this fresh layout starting at
            // 0%.
            notificationView = new RemoteViews(getPackageName(), R.layout.view_notification_item);
            notificationView.setTextViewText(R.id.notificationTitle, getString(R.string.dlg_app_updating_downloading));
            notificationView.setTextViewText(R.id.notificationPercent, "0%");
            notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
            Intent notificationIntent = new Intent(getApplicationContext(), CS_UpdateService.class);
            // Unlike the failure notice, this intent carries no action, and onHandleMessage
            // returns false for an empty action.
            PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, 0);
            builder.setContentIntent(contentIntent);
            builder.setContent(notificationView);
            notification = builder.build();
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(900, notification);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 开始检测版本
     * @param context
     */
    public static void startCheckVersion(Context context) {
        try {
            if (context != null) {
                // This is a two-day gate of 172,800,000 ms against the saved time. When nothing
                // has been saved, the stored 0 makes the difference the full current time, so the
                // service is started.
                if (System.currentTimeMillis() - getLastUpdateTime(context) > 2 * 24 * 60 * 60 * 1000) {
                    Intent startIntent = new Intent(context, CS_UpdateService.class);
                    startIntent.setAction("com.solrifen.update.action.CHECK_VERSIONINFO");
                    context.startService(startIntent);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 开始下载新版本文件。
     * @return 已有下载任务未结束时返回 false
     */
    private boolean startDownload() {
        if (downloadTask != null) {
            // A finished task is dropped so that a new one can start in its place.
            if (downloadTask.isFinished()) {
                downloadTask = null;
            } else {
                return false;
            }
        }

        // When there is no new version nothing starts, yet true is still returned.
        if (updateChecker.hasNewVersion()) {
            // Passing handler lets the downloader's codes reach handleMessage, and 900 is the same
            // id used for this service's notifications.
            downloadTask = new UpdateDownloader(this, handler, 900, updateChecker.getVersionInfo(true));
            downloadTask.start();
        }
        return true;
    }

    /**
     * 更新对话框显示
     */
    private void showUpdateDialog() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendAction("com.solrifen.update.action.START_DOWNLOAD");
            }
        };
        String content = getString(R.string.dlg_app_update_message);
        // updateChecker is null after onDestroy; in that case the description is left out and only
        // the base message shows.
        if (updateChecker != null) {
            VersionInfo vi = updateChecker.getVersionInfo(true);
            if (vi != null && !TextUtils.isEmpty(vi.getDescription())) {
                // The version description, when present, follows the base message on its own line.
                content += "\n" + vi.getDescription();
            }
        }
        showDialog(getString(R.string.dlg_title_app_update), content, getString(R.string.btn_text_confirm), confirmListener, getString(R.string.btn_text_cancel), true);
    }

    /**
     * 已经是最新版本通知
     */
    private void showNoUpdateDialog() {
        // There is no confirm action and no cancel text; the five-argument overload makes the
        // dialog cancelable.
        showDialog(getString(R.string.dlg_title_app_update), getString(R.string.dlg_app_update_nonew), getString(R.string.btn_text_confirm), null, null);
    }

    /**
     * 检测版本失败通知
     */
    private void showUpdateErrorDialog() {
        showDialog(getString(R.string.dlg_title_app_update_error), getString(R.string.dlg_app_update_error), getString(R.string.btn_text_confirm), null, null);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // msg.obj is cast to Intent below. A null obj or an empty action returns false.
        if (msg.obj == null) {
            return false;
        }
        try {
            // An obj that is not an Intent throws ClassCastException, which is logged, and true is
            // still returned.
            Intent intent = (Intent) msg.obj;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return false;
            }

            // CHECK_VERSIONINFO is the background check sent by startCheckVersion and
            // CHECK_VERSION is the user-requested one. START_DOWNLOAD comes from the update dialog
            // and from the failure notice.
            if ("com.solrifen.update.action.CHECK_VERSIONINFO".equals(action)) { //開始檢查版本信息
                checkUpdate(false);
            } else if ("com.solrifen.update.action.CHECK_VERSION".equals(action)) {
                checkUpdate(true);
            } else if ("com.solrifen.update.action.START_DOWNLOAD".equals(action)) {
                startDownload();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that checkUpdate and startDownload, which do not null-check it, find it
        // set.
        updateChecker = new UpdateChecker(this);
        // Set once here: a download may fail (case 4) before its notification (case 1) shows.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateChecker = null;
    }

    /**
     * 用于更新版本[确定][取消]对话框
     */
    static class UpdateDialog extends com.solrifen.urgencycall.ui.MessageDialog {

        /**
         * Both listeners are called after dismiss with a null dialog and which set to 1, so they
         * must not use the dialog argument.
         */
        private DialogInterface.OnClickListener confirmListener;

        private DialogInterface.OnClickListener cancelListener;

        /**
         * The buttons are created by createButtonsView, which must have run inside the super constructor
         * before the listeners are attached here.
         */
        public UpdateDialog(Context context, String title, String message, String confirmBtnName, DialogInterface.OnClickListener confirmListener, String cancelBtnName, DialogInterface.OnClickListener cancelListener, boolean isCancel) {
            super(context);
            setTitle(title);
            setContent(message);
            setCancelable(isCancel);
            setConfirmText(confirmBtnName);
            setCancelText(cancelBtnName);
            this.confirmListener = confirmListener;
            this.cancelListener = cancelListener;

            // buttonClickListener is already set at this point because field initializers run
            // right after super(context) returns.
            cancelButton.setOnClickListener(buttonClickListener);
            confirmButton.setOnClickListener(buttonClickListener);
        }

        @Override
        protected View createButtonsView() {
            // Assigns the inherited cancelButton and confirmButton fields, which the constructor
            // then wires to buttonClickListener.
            View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_buttons, null);
            cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            confirmButton = (Button) view.findViewById(R.id.btn_confirm);
            return view;
        }

        private View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    // The dialog is dismissed before any listener runs, even when that listener is
                    // null.
                    dismiss();
                    // The button id decides which callback runs; a click on any other view only
                    // dismisses the dialog.
                    if (view.getId() == R.id.btn_cancel && cancelListener != null) {
                        cancelListener.onClick(null, 1);
                    } else if (view.getId() == R.id.btn_confirm && confirmListener != null) {
                        confirmListener.onClick(null, 1);
                    }
                }
            }
        };
    }
}
