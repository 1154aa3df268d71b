/*
 * A LinearLayout that draws a frame around itself showing whether it is marked replaced or
 * selected, and reports selection changes to an optional listener.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnomex.dinox.R;

public class WindowLinearLayout extends LinearLayout {
	
	private int mLayoutWidth;
	private int mLayoutHeight;
	
	private boolean mIsSelected = false;
	private boolean mIsReplaced = false;
	
	private OnViewSelectedListener mSelectedListener;
	
	public WindowLinearLayout(Context context) {
		super(context);
	}
	
	public WindowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewSelected(boolean is) {
		mIsSelected = is;
		if (mSelectedListener != null) {
			mSelectedListener.onViewSelected(is);
		}
		// Redraws at once so the frame colour follows the selection.
		invalidate();
	}
	
	public boolean isViewSelected() {
		return mIsSelected;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mLayoutWidth = this.getMeasuredWidth();
		mLayoutHeight = this.getMeasuredHeight();

		Paint paint = new Paint();
		if (mLayoutWidth > 0 && mLayoutHeight > 0) {
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(2);
	        
	        // Replaced wins over selected; with neither, colour 0 is fully transparent, so no
	        // frame shows.
	        if (mIsReplaced) {
	        	paint.setColor(this.getResources().getColor(R.color.window_frame_swaped_color));
	        } else if (mIsSelected) {
	        	paint.setColor(this.getResources().getColor(R.color.window_frame_selected_color));
	        } else {
	        	paint.setColor(0);
	        }
        	paint.setAntiAlias(true);

        	RectF oval = new RectF(0, 0, mLayoutWidth, mLayoutHeight);
        	canvas.drawRoundRect(oval, 0, 0, paint);
        	// A second rectangle inset by 2 pixels makes the 2-pixel stroke thicker.
        	oval = new RectF(2, 2, mLayoutWidth - 2, mLayoutHeight - 2);
        	canvas.drawRoundRect(oval, 0, 0, paint);
		}
	}
	
	public void setOnViewSelectedListener(OnViewSelectedListener l){
		mSelectedListener = l;
	}
	
	public boolean isReplaced() {
		return mIsReplaced;
	}
	
	public void setViewReplaced(boolean isReplaced) {
		// Doesn't invalidate, so the new colour shows on the next redraw.
		mIsReplaced = isReplaced;
	}
	
	public interface OnViewSelectedListener {
		public void onViewSelected(boolean isSelected);
	}
}
