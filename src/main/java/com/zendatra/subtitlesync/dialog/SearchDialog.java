/*
 * Dialog that asks for a text filter and passes it to the action bar handler as the search term.
 * The dialog is built once in the constructor, and each show() displays it before init() looks up
 * the text field. OK hands over the field's text and closes, while Cancel just closes.
 */
package com.zendatra.subtitlesync.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.subtitlesync.MainActivity;
import com.zendatra.subtitlesync.R;

public class SearchDialog {

    private MainActivity context_;

    private Dialog dialog_;
    private TextView filter_;
    private static final int INITIAL_DELAY = 250;
    private static final int DELAY = 75;

    public SearchDialog(MainActivity context) {
        context_ = context;
        createDialog();
    }

    public void show() {
        dialog_.show();
        init();
    }

    public void close() {
        dialog_.dismiss();
    }

    private void complete() {
        // The text is passed exactly as typed, so an empty field yields an empty search string.
        context_.getActionBarHandler().setSearching(filter_.getText().toString());
        close();
    }

    private void init() {
        // The field exists only after show() has displayed the dialog, so it is looked up here
        // rather than in createDialog().
        filter_ = dialog_.findViewById(R.id.text_filter);
    }

    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context_, R.style.AppDialogTheme));
        LayoutInflater inflater = context_.getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_search, null))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    complete();
                }

            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    close();
                }

            });

        dialog_ = builder.create();
    }
}
