/*
 * A frame that starts hidden and becomes visible on show. On hide it plays a fade-out animation
 * and goes gone, and tapping it anywhere also hides it. Its visibility is tracked in its own flag,
 * and isVisible reports that flag rather than the view's state.
 */
package com.zendatra.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.whyper.lib_y.R;

public class Snackbar extends FrameLayout {

    private boolean visible_ = false;
    private Animation fadeIn_;
    private Animation fadeOut_;

    public Snackbar(@NonNull Context context) {
        super(context);
        init();
    }

    public Snackbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        fadeIn_ = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeOut_ = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);

        setBackgroundColor(Color.parseColor("#99000000"));

        this.setOnClickListener(createHideListener());

        // It starts gone; only show makes it visible and sets the flag that isVisible reads.
        super.setVisibility(View.GONE);
    }

    public void show() {
        visible_ = true;
        super.setVisibility(View.VISIBLE);
    }

    public boolean isVisible() {
        return this.visible_;
    }

    public void hide() {
        this.startAnimation(fadeOut_);
        super.setVisibility(View.GONE);
        visible_ = false;
    }

    /**
     * This is protected so a subclass can supply different tap behaviour; init installs whatever
     * this returns during construction.
     */
    protected OnClickListener createHideListener() {
        return new OnClickListener() {
            public void onClick(View view) {
                hide();
            }
        };
    };

    private OnClickListener createEmptyListener() {
        return new OnClickListener() {
            public void onClick(View view) {
            }
        };
    };

}
