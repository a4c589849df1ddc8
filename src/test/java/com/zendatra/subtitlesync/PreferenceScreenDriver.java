package com.zendatra.subtitlesync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Works a preference screen (the server editor or the settings) the way a user does: taps its
 * entries and types into their dialogs.
 */
public class PreferenceScreenDriver<T extends Activity> {
    public final T activity;

    public PreferenceScreenDriver(Class<T> screen, Intent intent) {
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idles the main looper so the fragment is attached before find() looks up preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public PreferenceFragment fragment() {
        // The preference fragment sits in android.R.id.content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    public Preference find(int keyRes) {
        return fragment().findPreference(activity.getString(keyRes));
    }

    public void tap(int keyRes) {
        tap(find(keyRes));
    }

    public void tap(Preference preference) {
        // performClick with the screen opens the entry's dialog or runs its click handler; idling
        // lets whatever it posts run.
        preference.performClick(fragment().getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the list entry's dialog and picks the item at the position.
     */
    public void choose(int keyRes, int position) {
        tap(keyRes);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the text entry's dialog, types the text and presses OK.
     */
    public void type(int keyRes, String text) {
        EditTextPreference preference = (EditTextPreference) find(keyRes);
        tap(preference);
        // The text goes into the dialog's own EditText; only OK stores it in the preference.
        preference.getEditText().setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Presses a button of the dialog on top.
     */
    public void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
