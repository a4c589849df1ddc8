/*
 * A fragment that inflates a landscape or portrait layout by the orientation at view creation and
 * finds its snackbar inside that layout. Its show, hide and visibility calls do nothing until that
 * view exists. Subclasses supply the layout, snackbar and placeholder ids and may add setup in
 * init.
 */
package com.zendatra.gui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class SnackbarFragment extends Fragment {

    private Snackbar snackbar_;

    protected abstract int getLandscapeLayout();
    protected abstract int getPortraitLayout();

    protected abstract int getSnackbarId();
    protected abstract int getPlaceholderId();

    protected void init(View v) {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Resources res = getActivity().getResources();
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        View layout = inflater.inflate(landscape ? getLandscapeLayout() : getPortraitLayout(), container,false);
        // The snackbar is found inside the inflated layout, so its id must exist in both layouts.
        snackbar_ =  layout.findViewById(getSnackbarId());

        // This runs after the lookup, so subclasses can use getSnackbar inside init.
        init(layout);

        return layout;
    }

    public Snackbar getSnackbar() {
        return snackbar_;
    }

    public boolean isSnackbarVisible() {
        return snackbar_ != null && snackbar_.isVisible();
    }

    public void hide() {
        if(snackbar_ != null)
            snackbar_.hide();
    }

    public void show() {
        if(snackbar_ != null)
            snackbar_.show();
    }

    public int getKey() {
        return getSnackbarId();
    }
}
