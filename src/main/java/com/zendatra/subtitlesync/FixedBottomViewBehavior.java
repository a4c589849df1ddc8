package com.zendatra.subtitlesync;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * A {@link CoordinatorLayout.Behavior} that can be applied to any view (this will only work when the view's parent is
 * {@link CoordinatorLayout}).
 * <p>
 * Keeps the child pinned to the bottom of the parent and pads the dependency so its content stays above the child.
 */
public class FixedBottomViewBehavior extends CoordinatorLayout.Behavior<View> {

    public FixedBottomViewBehavior() {
    }

    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Depend on views that have no id
        return dependency.getId() == View.NO_ID;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (ViewCompat.isLaidOut(parent)) {
            // Runs only after the parent has been laid out; before that the heights and bottom are
            // not final and the padding would be wrong.
            child.setY(parent.getBottom() - child.getHeight());
            // Bottom padding equals the child's height so the last content of the dependency can
            // scroll clear of the pinned child.
            dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(),
                    child.getHeight());
        }
        // False because the child's own size and position are set with setY, not reported as a
        // layout change.
        return false;
    }
}
