package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose too long text scrolls (marquee) all the time, not only while it has
 * the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
        init();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The marquee needs a single line and MARQUEE ellipsizing. These are applied after the super
     * constructor reads the attributes, so they override any layout settings.
     */
    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the scroll repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs only in a focused view, so this view always reports the focus. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
