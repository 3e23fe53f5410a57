/*
 * Scrolls its content sideways in an endless loop. Every constructor builds the same repeating
 * translate animation. setDuration should be called before startAnimation, because otherwise the
 * animation keeps its default duration.
 */
package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class MarqueeLayout extends FrameLayout
{
    private Animation animation;

    public MarqueeLayout(Context context)
    {
        super(context);
        init();
    }

    public MarqueeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MarqueeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // X moves from one own width to the right to one width to the left, and Y stays fixed; a
        // 300 px wide layout runs from +300 to -300, then restarts.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
    }

    public void setDuration(int duration)
    {
        animation.setDuration(duration);
    }

    public void startAnimation()
    {
        this.startAnimation(animation);
    }
}
