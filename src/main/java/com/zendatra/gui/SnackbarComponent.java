/*
 * Wraps a Snackbar found by id in an activity and forwards show, hide and visibility queries to
 * it, with the id serving as its key.
 */
package com.zendatra.gui;

import android.app.Activity;

public class SnackbarComponent {

    private Activity activity_;
    private final Snackbar snackbar_;
    private int snackbarId_;

    public SnackbarComponent(Activity act, int snackbarId) {
        activity_ = act;
        snackbarId_ = snackbarId;
        // The view is looked up once here, so the activity's content view must already be set or
        // this stays null.
        snackbar_ = activity_.findViewById(snackbarId_);
    }

    public Snackbar getSnackbar() {
        return snackbar_;
    }

    public boolean isVisible() {
        return snackbar_.isVisible();
    }

    public void hide() {
        snackbar_.hide();
    }

    public void show() {
        snackbar_.show();
    }

    public int getKey() {
        return snackbarId_;
    }
}
