/*
 * Wraps the toolbar between a left and a right arrow image and fades the arrows as the toolbar
 * scrolls. findViews must be called once the child views exist; until then the getters return
 * null.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.R;

public class ToolbarContainer extends RelativeLayout {
	private Toolbar mToolbar = null;
	private ImageView mToolBarLeftControler, mToolBaRightControler;

	public ToolbarContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarContainer(Context context) {
		super(context);
	}

	public void findViews() {
		mToolBarLeftControler = (ImageView) findViewById(R.id.base_toolbar_container_arrowleft);
		mToolBaRightControler = (ImageView) findViewById(R.id.base_toolbar_container_arrowright);
		mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
		// The left alpha rises from 0 at the start to 255 at the end while the right one falls the
		// other way. With max 300 and origin 150, both become 127 after 127.5 is truncated.
		mToolbar.setOnScrollCallBack(new Toolbar.ScrollCallBack() {

			@Override
			public void onScroll(int origin, int top, int max) {
				Drawable l = mToolBarLeftControler.getBackground();
				l.setAlpha((int) (((double) origin / (double) max) * 255));
				Drawable r = mToolBaRightControler.getBackground();
				r.setAlpha((int) ((1.0 - ((double) origin / (double) max)) * 255));
			}
		});
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	public ImageView getToolBarLeftControler() {
		return mToolBarLeftControler;
	}

	public ImageView getToolBarRightControler() {
		return mToolBaRightControler;
	}
}
