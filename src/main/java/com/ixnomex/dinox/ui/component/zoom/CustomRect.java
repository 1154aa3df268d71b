package com.ixnomex.dinox.ui.component.zoom;

import com.ixnomex.dinox.business.component.play.param.p.PCRect;

/**
 * A rectangle of the digital zoom, in the surface view's coordinates (pixels): the play
 * component's rectangle as the zoom view hands it on.
 */
public class CustomRect extends PCRect {

    /**
     * The coordinates go to PCRect unchanged, in left, top, right, bottom order.
     */
    public CustomRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
