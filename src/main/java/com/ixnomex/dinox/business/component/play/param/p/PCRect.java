package com.ixnomex.dinox.business.component.play.param.p;

/**
 * A rectangle of the play component, in the surface's coordinates (used for the digital zoom).
 */
public class PCRect {
	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;

	/**
	 * The values are kept as given and their order is not checked. setDisplayRegion rejects a
	 * dstRect with no width or height.
	 */
	public PCRect(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}
}
