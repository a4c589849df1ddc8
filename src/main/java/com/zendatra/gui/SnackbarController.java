/*
 * Keeps snackbar fragments keyed by snackbar id and places each in its placeholder container.
 * Before showing a hidden one, it calls hideAll. Callers register fragments before using show,
 * toggle or get, and forward back presses so an open snackbar closes instead.
 */
package com.zendatra.gui;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class SnackbarController {

    private FragmentActivity activity_;
    /**
     * The key comes from getKey, which is the snackbar id, so registering two fragments with the
     * same id keeps the later one.
     */
    Map<Integer, SnackbarFragment> map_ = new HashMap<>();

    public SnackbarController(FragmentActivity act) {
        activity_ = act;
    }

    public void register(SnackbarFragment ... fragments) {
        FragmentManager mgr = activity_.getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        for(int i=0; i<fragments.length; i++) {
            map_.put(fragments[i].getKey(), fragments[i]);

            trans.replace(fragments[i].getPlaceholderId(), fragments[i]);
        }
        // The commit runs asynchronously, so a fragment's view and snackbar may not exist yet;
        // until they do, its show and hide do nothing.
        trans.commit();
    }

    public boolean isSnackbarShowing() {
        for(SnackbarFragment fr : map_.values()) {
            if(fr.isSnackbarVisible())
                return true;
        }
        return false;
    }

    public void hideAll() {
        for(SnackbarFragment fr : map_.values()) {
            // This tests the fragment's own visibility, not the snackbar flag that
            // isSnackbarShowing uses.
            if(fr.isVisible())
                fr.hide();
        }
    }

    public boolean onBackPressed() {
        if(isSnackbarShowing()) {
            hideAll();
            // Returning true tells the caller that the back press was consumed.
            return true;
        }
        return false;
    }

    public void show(int snackbarId) {
        show(map_.get(snackbarId));
    }

    public void toggle (int snackbarId) {
        SnackbarFragment fr = map_.get(snackbarId);
        if(fr.isSnackbarVisible()) {
            fr.hide();
        } else {
            show(fr);
        }
    }

    public void show (int snackbarId, Object value) {
        show(map_.get(snackbarId), value);
    }

    private void show(SnackbarFragment fragment, Object value) {
        if(fragment == null)
            return;

        // Only item fragments take a value; for any other fragment the value is dropped.
        if(fragment instanceof SnackbarItemFragment)
            ((SnackbarItemFragment)fragment).setValue(value);

        show(fragment);
    }

    private void show(SnackbarFragment fragment) {
        if(fragment == null)
            return;

        if(fragment.isSnackbarVisible())
            return;

        hideAll();
        fragment.show();
    }

    public SnackbarFragment get(int snackbarId) {
        return map_.get(snackbarId);
    }
}
