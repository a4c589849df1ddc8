/*
 * Dialog that lets the user pick a whole minute of playback and jump there. The dialog is built
 * once in the constructor, and each show() displays it before init() looks up the inflated views,
 * picks the starting minute and wires the plus and minus buttons. Holding a button drives a
 * repeating Handler runnable that steps the minute by one and clamps it to zero through the total
 * length in minutes. OK converts the chosen minute to milliseconds, hands it to the activity's
 * jumpToPos and turns off following in the action bar handler.
 */
package com.zendatra.subtitlesync.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.subtitlesync.MainActivity;
import com.zendatra.subtitlesync.R;
import com.zendatra.subtitlesync.captions.TimedText;

public class GoToMinuteDialog {

    private MainActivity context_;

    private Dialog dialog_;
    private TextView offset_;
    private static final int INITIAL_DELAY = 250;
    private static final int DELAY = 75;
    private Handler handler_;
    /**
     * Step of the button currently held (+1 or -1), or null once it is released or cancelled; the
     * repeating runnable stops when it finds null.
     */
    private Integer onPressOffset_;
    private int onPressNextDelay_;
    private int minute_        = 0;
    private int max_           = 0;

    public GoToMinuteDialog(MainActivity context) {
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

    private void updateOffset() {
        minute_ += onPressOffset_;

        // Just keep bounds
        if (minute_ < 0) minute_ = 0;
        // The upper bound is the truncated total length, so a 95.7-minute video allows at most
        // minute 95.
        if (minute_ > max_) minute_ = max_;

        updateOffsetText();
    }

    private void updateOffsetText() {
        offset_.setText(minute_ + "");
    }

    private void complete() {
        // Minutes become milliseconds: minute 12 gives 12 * 60 * 1000 = 720000.
        context_.jumpToPos(minute_ * 60 * 1000);
        context_.getActionBarHandler().setFollowing(false);
        close();
    }

    private void init() {
        handler_ = new Handler();

        // The cast truncates, so a position of 12.9 minutes starts the dialog at 12.
        minute_ = (int) context_.getCurrentPositionMinutes();

        TimedText tt = context_.getSubs().getVisibleCue();
        // A visible cue overrides the playback position; its position is divided by 60000, so a
        // cue at 754000 gives minute 12.
        if (tt != null) minute_ = (int) (tt.getPosition() / 60000d);

        // Set max to the total time
        max_ = (int) context_.getTotalTimeMinutes();

        // Views from the dialog layout can only be found after show() has displayed the dialog,
        // which is why init() runs after show().
        offset_ = dialog_.findViewById(R.id.offset);

        setTouchListener(R.id.button_plus, 1);

        setTouchListener(R.id.button_minus, -1);

        updateOffsetText();
    }

    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context_, R.style.AppDialogTheme));
        LayoutInflater inflater = context_.getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_goto, null))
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

    Runnable onPressAction = new Runnable() {
        @Override
        public void run() {
            if (onPressOffset_ == null) return;

            updateOffset();
            // The delay is read before being reset, so after the immediate first step the next
            // comes 250 ms later and every later one 75 ms apart.
            handler_.postDelayed(this, onPressNextDelay_);
            onPressNextDelay_ = DELAY;
        }
    };

    private void setTouchListener(int id, final int offset) {
        dialog_.findViewById(id).setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPressOffset_ = offset;
                    // Dropping any pending run first keeps a second press from starting a second
                    // repeating chain alongside the first.
                    handler_.removeCallbacks(onPressAction);
                    onPressNextDelay_ = INITIAL_DELAY;
                    handler_.post(onPressAction);
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onPressOffset_ = null;
                    handler_.removeCallbacks(onPressAction);
                }

                // Consuming the down event is what makes the later up or cancel event reach this
                // listener and stop the repeat.
                return true;
            }
        });
    }
}
