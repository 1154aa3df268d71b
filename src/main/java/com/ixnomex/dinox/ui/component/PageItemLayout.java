/*
 * A FrameLayout that inflates pageitem_layout into itself in every constructor. As a result, the
 * item frame and page-text views that PageIndicatorsView looks up by id exist as soon as an item
 * is constructed.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixnomex.dinox.R;

public class PageItemLayout extends FrameLayout {
    
    private Context mContext = null;

    public PageItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        buildSubComponent();
    }

    public PageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        buildSubComponent();
    }

    public PageItemLayout(Context context) {
        super(context);

        mContext = context;
        buildSubComponent();
    }

    private void buildSubComponent(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot set to true adds the inflated views directly as children of this layout.
		inflater.inflate(R.layout.pageitem_layout, this, true);
    }
}
