/*
 * Turns touches on this layout into direction commands and pinch-zoom commands, which it delivers
 * through two listener callbacks. onTouchEvent first passes each event to an optional
 * GestureDetector. It then records each pointer's down and up position in a map keyed by pointer
 * id. While two or more pointers are down it runs in multi-touch mode, and when the last finger
 * lifts it compares the finger spacing at down and at up to report zoom in or out. With one
 * finger, getArc maps movement of at least ACTION_SPACE pixels to one of eight sectors, which is
 * reported when it changes and stopped on release. Both listeners must be set before touches
 * arrive, because they are called directly.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.HashMap;

/**
 * PTZ弹出框
 */
public class PTZPopFrame extends RelativeLayout {
	public static String TAG = "PTZPopFrame";
	public static final int ACTION_ZOOM_TIME = 1000;//zoom操作延迟时间
	public static final int PTZ_DELAY_SPACE = 1000;//ptz操作停止指令延迟时间
	/**
	 * Minimum raw-pixel distance between the anchor and the current point before a move counts as
	 * a direction step; after each counted step the anchor jumps to the current point.
	 */
	private static final float ACTION_SPACE = 30;// 操作识别区别 超过该数值，表示记录此次操作
	private OnArrowActionListener mArrowActionListener = null;
	private OnZoomActionListener mZoomActionListener = null;
	/**
	 * Raw screen point that movement is measured from; set on ACTION_DOWN and advanced after each
	 * counted step.
	 */
	private float[] mAuchor = new float[2];
	private float[] mCoordinate = new float[2];
	/**
	 * Sector from 0 to 7 that was last reported, or -1 when none has been reported since the last
	 * down; only a change of sector triggers a new start callback.
	 */
	private int mLastPostion = -1;// 上次动作方位
	private long mDownTime = -1;// 按下时间
	/**
	 * A press shorter than this many milliseconds passes single=true with the stop callback.
	 */
	public static long SOBREBARRER_TIME = 200;// 单次操作屏蔽时间
	private GestureDetector mGestureDector = null; // 手势检测
	private boolean mMultiTouchMode = false;

	/**
	 * True between a direction start callback and its stop callback, so that the stop is sent
	 * once, either on release or when a second finger lands.
	 */
	private boolean mPTZOpened = false;

	private TouchActionStruct firstStruct;
	private TouchActionStruct secondStruct;
	/**
	 * Pointers currently down, keyed by pointer id; firstStruct and secondStruct keep the last two
	 * pointers released, and zoom detection reads them.
	 */
	private HashMap<Integer, TouchActionStruct> mTouchActionStructMap;
	
	public PTZPopFrame(Context context) {
		super(context);
		
		mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
	}
	
	public PTZPopFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
	}

	public PTZPopFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pCount = event.getPointerCount();// 接受的点的数量
		
		int index = event.getActionIndex();
		int pointerID = event.getPointerId(index);
		
		if (null != mGestureDector) {
			mGestureDector.onTouchEvent(event);
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts here; drop pointers and mode left over from a cancelled one.
			mTouchActionStructMap.clear();
			setMultiMode(false);
		// ACTION_DOWN falls through to here, so the first pointer and every later pointer all get
		// a record with view-relative coordinates.
		case MotionEvent.ACTION_POINTER_DOWN:
			TouchActionStruct struct = new TouchActionStruct(pointerID);
			struct.setDown(event.getX(index), event.getY(index));
			mTouchActionStructMap.put(pointerID, struct);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			struct = mTouchActionStructMap.get(pointerID);
			struct.setUp(event.getX(index), event.getY(index));
			// The map size before removal tells which finger is lifting: with A and B down, A
			// lifts at size 2 and becomes firstStruct, then B lifts at size 1 and becomes
			// secondStruct.
			if (2 == mTouchActionStructMap.size()) {
				firstStruct = struct;
			} else if (1 == mTouchActionStructMap.size()) {
				secondStruct = struct;
			}
			mTouchActionStructMap.remove(pointerID);
			break;
		}
		
		// A second finger stops any running direction by sending the stop for the last sector, so
		// panning does not continue during a pinch.
		if (pCount >= 2) {
			setMultiMode(true);

			if (mPTZOpened) {
				mArrowActionListener.onArrawAction(mLastPostion, 4, true, false);
				mPTZOpened = false;
			}
		}

		if (isMultiMode()) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;

			default:
				int count = event.getPointerCount();
				// The pointer count still includes the lifting pointer, so with two fingers
				// ACTION_POINTER_UP sees 2 and is skipped, and ACTION_UP sees 1; for example, a
				// spacing of 100 at down and 180 at up reports zoom in.
				if (1 == count) {
					//重置多手指标记
					setMultiMode(false);
					
					double downTwoPointerSpace = Utils.calTwoPointerSpace(firstStruct.getDownPostion(), secondStruct.getDownPostion());
					double upTwoPointerSpace = Utils.calTwoPointerSpace(firstStruct.getUpPostion(), secondStruct.getUpPostion());

					boolean isZoomIn = upTwoPointerSpace > downTwoPointerSpace ? true : false;
					mZoomActionListener.onZoomAction(isZoomIn);
				}
				
				break;
			}
		} else {
			// Unmasked action here, so pointer-down and pointer-up events fall to default and
			// leave the single-finger state alone.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mAuchor[0] = event.getRawX();
				mAuchor[1] = event.getRawY();
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();
				
				mLastPostion = -1;
				mDownTime = System.currentTimeMillis();
				
				break;
			case MotionEvent.ACTION_MOVE:
				// 移动屏幕
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();

				double spaceXY = Utils.calTwoPointerSpace(mAuchor, mCoordinate);
				if (spaceXY >= ACTION_SPACE) {
					double rawarc = getArc(mAuchor, mCoordinate);// 角度值
					
					// 偏移半个扇区后按八个方向划分
					rawarc = rawarc + Math.PI / 8;
					// With y growing downward, sector 0 is right and 2 is down: a straight-down
					// move gives π/2, plus π/8 makes 5π/8, and divided by π/4 that is 2.5, which
					// becomes 2; an angle of 15π/8 wraps through the modulo back to 0.
					int position = (int) ((rawarc % (2 * Math.PI)) / (Math.PI / 4));

					if (mLastPostion != position) {
						mArrowActionListener.onArrawAction(position, 4, false, false);
						mLastPostion = position;
						mPTZOpened = true;
					}

					mAuchor[0] = mCoordinate[0];
					mAuchor[1] = mCoordinate[1];
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				long time = System.currentTimeMillis();
				// True when the time since ACTION_DOWN is under SOBREBARRER_TIME, which marks a
				// short tap-like press for the stop callback.
				boolean singel = (time - mDownTime) < SOBREBARRER_TIME ? true
						: false;
				// 处理屏幕显示
				if (mPTZOpened) {
					mArrowActionListener.onArrawAction(mLastPostion, 4, true, singel);
					mPTZOpened = false;
				} else {
					// A release with no direction step counted plays a click instead.
					playSoundEffect(SoundEffectConstants.CLICK);
				}

				break;
			default:
				break;
			}
		}
		
		return true;
	}
	
	 /**
     * 计算角度值
     */
    private double getArc(float[] auchor, float[] coordinate){
    	// 计算两点的距离
		double moveSpace = Utils.calTwoPointerSpace(auchor, coordinate);
		// asin of vertical over total distance gives 0 to π/2, and the quadrant checks below
		// spread this over 0 to 2π; the caller only calls this at distances of at least
		// ACTION_SPACE, so moveSpace is never zero.
		double spaceY = Math.abs(coordinate[1] - auchor[1]);
		
		double temparc = Math.asin(spaceY / moveSpace);

		if ((coordinate[0] > auchor[0]) && (coordinate[1] >= auchor[1])) {
			temparc = temparc;
		} else if ((coordinate[0] <= auchor[0]) && (coordinate[1] > auchor[1])) {
			temparc = Math.PI - temparc;
		} else if ((coordinate[0] < auchor[0]) && (coordinate[1] <= auchor[1])) {
			temparc = temparc + Math.PI;
		} else if ((coordinate[0] >= auchor[0]) && (coordinate[1] < auchor[1])) {
			temparc = 2 * Math.PI - temparc;
		}

		return temparc;
    }
    
    /**
	 * 箭头方向响应 OnArrawActionListener
	 */
	public interface OnArrowActionListener {
		public void onArrawAction(int postion, int gear, boolean isUP,
				boolean single);
	}

	/**
	 * 设置箭头方向响应回调
	 */
	public void setOnArrowActionListener(OnArrowActionListener arrowActionListener) {
		mArrowActionListener = arrowActionListener;
	}
	
	
	/**
	 * 缩放动作 OnZoomActionListener
	 */
	public interface OnZoomActionListener {
		public void onZoomAction(boolean isZoomIn);
	}
	
	/**
	 * 设置缩放响应回调
	 */
	public void setOnZoomActionListener(OnZoomActionListener ZoomActionListener) {
		mZoomActionListener = ZoomActionListener;
	}
	
	/**
	 * 设置手势探测器
	 */
	public void setGestureDetector(GestureDetector gestureDector) {
		mGestureDector = gestureDector;
	}

	/**
	 * 动作多点触屏
	 */
	public boolean isMultiMode() {
		return mMultiTouchMode;
	}

	/**
	 * 设置动作多点触屏
	 */
	public void setMultiMode(boolean bln) {
		mMultiTouchMode = bln;
	}
	
	/**
	 * Down and up positions of one pointer, in view coordinates, kept for pinch-spacing
	 * comparison.
	 */
	private class TouchActionStruct {
		private int mPointerId;
		private float[] mDown = new float[2];
		private float[] mUp = new float[2];
		
		public TouchActionStruct(int pointerId) {
			mPointerId = pointerId;
		}
		
		public void setDown(float x, float y) {
			mDown[0] = x;
			mDown[1] = y;
		}
		
		public void setUp(float x, float y) {
			mUp[0] = x;
			mUp[1] = y;
		}
		
		public float[] getDownPostion() {
			return mDown;
		}
		
		public float[] getUpPostion() {
			return mUp;
		}
	}
}
