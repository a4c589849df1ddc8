/*
 * Shows at most one spinner progress dialog at a time. A show call replaces any dialog this
 * builder already opened, and hide dismisses it and clears the reference.
 */
package com.zendatra.gui;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogBuilder {

    private Context context_;
    private ProgressDialog progress_;

    public ProgressDialogBuilder(Context ctx) {
        context_ = ctx;
    }

    public void show (String str) {
        // Dismissing the earlier dialog first keeps repeated show calls from stacking dialogs.
        if(progress_ != null)
            progress_.dismiss();

        progress_ = new ProgressDialog(context_);
        progress_.setMessage(str);
        progress_.setIndeterminate(true);
        progress_.setCancelable(false);
        progress_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress_.show();
    }

    public void hide() {
        if(progress_ != null) {
            progress_.dismiss();
            progress_ = null;
        }
    }

    /**
     * Returns null before the first show and after hide.
     */
    public ProgressDialog getProgressDialog() {
        return progress_;
    }
}
