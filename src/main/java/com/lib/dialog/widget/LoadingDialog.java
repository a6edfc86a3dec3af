/*
 * Builds its spinner through BaseDialog's content hook, then turns off cancel; showLoading and
 * hideLoading map to BaseDialog's guarded show and dismiss.
 */
package com.lib.dialog.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.lib.dialog.base.BaseDialog;

/**
 * A spinner shown while a request runs; not cancelable unless setCancelEnabled(true).
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected View createContentView() {
        // Runs inside BaseDialog's constructor, where the context field is already set.
        ProgressBar progress = new ProgressBar(context);
        // 24 dp to pixels, for example 48 at density 2.0; the cast truncates.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        progress.setPadding(pad, pad, pad, pad);
        return progress;
    }

    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
    }

    public void showLoading() {
        showDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }
}
