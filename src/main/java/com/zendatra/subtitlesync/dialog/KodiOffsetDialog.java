/*
 * Dialog that adjusts the subtitle offset kept by the main activity in steps of 0.1 s and 1 s, and
 * toggles Kodi's on-screen display of that offset. The dialog is built once, and each show()
 * displays it before init() finds the views and wires the buttons. Holding a step button drives a
 * repeating Handler runnable that passes the step to the activity's setOffset and refreshes the
 * label from its getOffset. The step is applied at once on press, again 250 ms later, then every
 * 75 ms until release. Reset passes null to the activity instead of a step.
 */
package com.zendatra.subtitlesync.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.kodi.KodiPlayer;
import com.zendatra.subtitlesync.MainActivity;
import com.zendatra.subtitlesync.R;

public class KodiOffsetDialog {

    private MainActivity context_;

    private Dialog dialog_;
    private TextView offset_;
    public static final int INITIAL_DELAY = 250;
    public static final int DELAY = 75;
    private Handler handler_;
    /**
     * Step in seconds of the button currently held, or null once it is released; the runnable
     * stops when it finds null.
     */
    private Double onPressOffset_;
    private int onPressNextDelay_;
    private Button showHide_;
    /**
     * True when the next show/hide click should show the offset in Kodi, false when it should hide
     * it.
     */
    private boolean show_;

    public KodiOffsetDialog(MainActivity context) {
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
        close();
    }

    private void init() {
        // Reset on every show, so the first click after opening always starts by showing the
        // offset.
        show_ = true;
        handler_ = new Handler();

        showHide_ = dialog_.findViewById(R.id.button_show_hide);

        showHide_.setOnClickListener(v -> showHide());

        offset_ = dialog_.findViewById(R.id.offset);

        setTouchListener(R.id.button_plus_ms, .1);
        setTouchListener(R.id.button_plus_s, 1);
        setTouchListener(R.id.button_minus_ms, -.1);
        setTouchListener(R.id.button_minus_s, -1);
        // Reset goes through the same path as the steps but passes null, leaving the activity to
        // treat null as a reset.
        dialog_.findViewById(R.id.button_reset).setOnClickListener(v -> setOffset(null));

        updateOffsetText();
    }

    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context_, R.style.AppDialogTheme));
        LayoutInflater inflater = context_.getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_kodi_offset, null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        complete();
                    }

                });

        dialog_ = builder.create();
    }

    Runnable onPressAction = new Runnable() {
        @Override
        public void run() {
            if (onPressOffset_ == null) return;

            // The button's step itself is passed each time, not a running total, so the activity's
            // setOffset decides how it is applied.
            setOffset(onPressOffset_);
            handler_.postDelayed(this, onPressNextDelay_);
            // Set after posting, so only the first repeat waits the longer 250 ms.
            onPressNextDelay_ = DELAY;
        }
    };

    private void setTouchListener(int id, final double offset) {
        dialog_.findViewById(id).setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPressOffset_ = offset;
                    handler_.removeCallbacks(onPressAction);
                    onPressNextDelay_ = INITIAL_DELAY;
                    handler_.post(onPressAction);
                }

                // Up and cancel both clear the step and drop the pending run, so the repeat stops
                // even when the touch leaves the button.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onPressOffset_ = null;
                    handler_.removeCallbacks(onPressAction);
                }

                return true;
            }
        });
    }

    private void setOffset(Double offset) {
        context_.setOffset(offset);
        updateOffsetText();
    }

    private void updateOffsetText() {
        // Formatted to one decimal with the default locale, so an offset of 2.5 shows as "2.5 s".
        offset_.setText(String.format("%.1f", context_.getOffset()) + " s");
    }

    private void showHide() {
        // A fresh KodiPlayer on the activity's connector is built for each click; nothing is kept
        // between clicks.
        KodiPlayer player = new KodiPlayer(context_.getConnector(), null);
        // Each click flips show_ and swaps the button label, alternating between the show and hide
        // commands.
        if (show_) {
            player.executeSubtitleDelay();
            showHide_.setText("Hide current offset in KODI");
            show_ = false;
        } else {
            show_ = true;
            player.hideSubtitleDelay();
            showHide_.setText("Show current offset in KODI");
        }
    }
}
