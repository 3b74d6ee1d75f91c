// Stand-in for com.github.aakira.expandablelayout.ExpandableRelativeLayout (ExpandableLayout library).
// Starts collapsed (height 0). expand/collapse/toggle animate the height over 300 ms; as in the
// library, isExpanded() keeps the state from before the move until the animation ends, and a call
// made while animating is ignored.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private boolean expanded;
    private boolean animating;
    private float fraction;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The ael_expanded, ael_duration and ael_interpolator attributes are not read here, unlike the
     * library, so this always starts collapsed and moves linearly over 300 ms.
     */
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        move(true);
    }

    public void collapse() {
        move(false);
    }

    private void move(final boolean expand) {
        if (animating || expand == expanded) {
            return;
        }
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(fraction, expand ? 1f : 0f);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                expanded = expand;
            }
        });
        animator.start();
    }
}
