package com.norsatra.frontier.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

// A progress dialog that is not shown once its activity is finishing, nor dismissed once it is
// destroyed (its window is gone then). Dialog itself moves a dismiss from another thread to its own.
public class SafeProgressDialog extends ProgressDialog {
    private final Context context;

    public SafeProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) super.show();
    }

    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) super.dismiss();
    }
}
