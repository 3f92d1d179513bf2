/*
 * TextView for marquee text that removes the fading edges and always reports focus, so the
 * scrolling keeps going without real focus.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
        removeMarqueeFade();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeMarqueeFade();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeMarqueeFade();
    }

    private void removeMarqueeFade() {
        // Each constructor calls this, so the text edges are not faded however the view is
        // created.
        setHorizontalFadingEdgeEnabled(false);
    }

    // Always report focus so the marquee keeps scrolling.
    @Override
    public boolean isFocused() {
        return true;
    }
}
