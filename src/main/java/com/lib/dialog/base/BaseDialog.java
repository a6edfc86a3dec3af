package com.lib.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog without a window title whose body is the title, content and buttons views that
 * subclasses create, stacked in that order; a hook that returns null leaves its part out. The
 * hooks run inside this constructor, before the subclass's own constructor body.
 */
public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        // context is set before the hooks run so they can use it. Subclass fields still hold their
        // defaults then.
        this.context = context;
        // This must come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        for (View part : new View[]{createTitleView(), createContentView(), createButtonsView()}) {
            if (part != null) body.addView(part, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(body);
    }

    protected View createTitleView() {
        return null;
    }

    protected View createContentView() {
        return null;
    }

    protected View createButtonsView() {
        return null;
    }

    public void showDialog() {
        // The guards make repeated show or dismiss calls do nothing.
        if (!isShowing()) show();
    }

    public void dismissDialog() {
        if (isShowing()) dismiss();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }
}
