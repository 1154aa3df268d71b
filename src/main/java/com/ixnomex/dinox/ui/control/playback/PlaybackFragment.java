/*
 * Hosts the playback screen by inflating five detached bar and window layouts plus a landscape
 * speed bar, and handing four of them to control objects: top bar, window group, time bar and
 * toolbar. The layouts are re-parented into the root RelativeLayout in a portrait or landscape
 * arrangement. onCreateView inflates them, onViewCreated builds the controls and runs the first
 * layout pass, and onConfigurationChanged repeats that pass between two calls to the window
 * group's orientation hook. Sizes computed here are written into the application's shared
 * screen-init control before the controls are asked to redraw. Lifecycle callbacks tell the window
 * group when the screen is shown or hidden, and clear the playback listeners on exit and destroy.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.MyFrameLayout;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.ToolbarContainer;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.util.LoginUtils;
import com.ixnomex.dinox.ui.control.util.Utils;

public class PlaybackFragment extends BaseFragment {

	public static String TAG = "PlaybackFragment";

	private RelativeLayout mRootView;
	private RelativeLayout mTopLayout;
	private FrameLayout mTimeBarLayout;
	private FrameLayout mWindowGroupLayout;
	private LinearLayout mSpeedBarLayout;
	private LinearLayout mSpeedBarLayoutLandScape;
	private ToolbarContainer mToolbarLayout;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment; used to defer window re-measurement and exposed through getHandler.
	 */
	private Handler mHandler = new Handler();
	private PlaybackTopLayoutControl mTopLayoutControl;
	private PlaybackTimeBarControl mTimeBarControl;
	private PlaybackWindowGroupControl mWindowGroupControl;
	private PlaybackToolbarControl mToolbarControl;
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean isFragmentVisiable = false;

	/**
	 * Chooses between the time bar and the speed bars in updateAllBarShowState; kept across
	 * rotations because the same layout instances are reused.
	 */
	private boolean mIsSpeedBarShow = false;
	/**
	 * One-shot flag: when set, the next onPause skips hiding playback and clears the flag.
	 */
	private boolean mIsOpenChannelList = false;

	public static PlaybackFragment newInstance() {
		return new PlaybackFragment();
	}

	public PlaybackFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMainActivity().setDispatchTouchEventListener(mDispatchTouchEventListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unspecified orientation lets the screen follow the device, which is what makes
		// onConfigurationChanged rebuild the layout.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setFragmentIndex(BaseFragment.PLAYBACK_FRAGMENT);
		// Attached as false and left empty; its children are added by reLoadPortiaitLayout or
		// reLoadLandscapeLayout.
		mRootView = (RelativeLayout) inflater.inflate(R.layout.playback_fragment, container, false);
		initUI(inflater);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The controls wrap layouts inflated in initUI, and updateUI calls into each of them, so
		// all four must exist before updateUI(true).
		mTopLayoutControl = new PlaybackTopLayoutControl(this, mTopLayout);
		mWindowGroupControl = new PlaybackWindowGroupControl(this, mWindowGroupLayout);
		mTimeBarControl = new PlaybackTimeBarControl(this, mTimeBarLayout);
		mToolbarControl = new PlaybackToolbarControl(this, mToolbarLayout);
		updateUI(true);
	}

	private void initUI(LayoutInflater inflater) {
		// Inflated with a null parent so the same instances can be removed and re-added with new
		// LayoutParams on every rotation.
		mTopLayout = (RelativeLayout) inflater.inflate(R.layout.playback_top_layout, null);
		mWindowGroupLayout = (FrameLayout) inflater.inflate(R.layout.playback_window_group_layout, null);
		mSpeedBarLayout = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout, null);
		mTimeBarLayout = (FrameLayout) inflater.inflate(R.layout.playback_timebar_layout, null);
		mToolbarLayout = (ToolbarContainer) inflater.inflate(R.layout.toolbar_container, null);
		mSpeedBarLayoutLandScape = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout_landscape, null);
		// Consumes every touch so taps on the bars do not fall through to the window group drawn
		// beneath them.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		mTopLayout.setOnTouchListener(onTouchListener);
		mSpeedBarLayout.setOnTouchListener(onTouchListener);
		mTimeBarLayout.setOnTouchListener(onTouchListener);
		mToolbarLayout.setOnTouchListener(onTouchListener);

		getMainActivity().getContentLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Reacts only when exactly one dimension changed. For example, 1080x1920 to
				// 1080x1800 resets the params, while 1080x1920 to 1920x1080 or an unchanged size
				// returns early.
				if (((Math.abs(oldw - w) == 0) && (Math.abs(oldh - h) > 0))
						|| ((Math.abs(oldh - h) == 0) && (Math.abs(oldw - w) > 0))) {
					LoginUtils.resetParams(w, h);
				} else {
					return;
				}

				if ((CustomApplication.getInstance().getScreenInitControl().isLandScape())) {
					// Posted so the re-measure runs after this size-change callback has returned,
					// not inside it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWindowGroupControl.measureWindows(mWindowGroupControl.getWindowGroup(), mWindowGroupControl.getWindowStructList());
						}
					});
				}
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The hook is called with true before the layout is rebuilt and with false after, so both
		// calls bracket updateUI.
		mWindowGroupControl.pauseOrResumeByScreenOrientaionChanged(true);
		super.onConfigurationChanged(newConfig);
		// False so the bar visibilities are re-applied to the re-attached layouts.
		updateUI(false);
		mWindowGroupControl.pauseOrResumeByScreenOrientaionChanged(false);
	}

	private void updateUI(boolean isOnCreate) {
		// The enlarge control is notified before the new layout is built.
		mToolbarControl.getEnlageControl().enlargeScreenOrientationChanged();

		boolean isTablet = CustomApplication.getInstance().getScreenInitControl().isTablet();
		int titleHeight = CustomApplication.getInstance().getScreenInitControl().getTitlebarHeight();
		int controlHeight = CustomApplication.getInstance().getScreenInitControl().getControlbarHeight();
		int toolbarHeight = CustomApplication.getInstance().getScreenInitControl().getToolbarHeight();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int appHeight = Utils.getApplicationDisplayHeight(getActivity(), isTablet, CustomApplication.getInstance().getScreenInitControl()
				.isLandScape());
		int allWindowContainerHeight = 0;

		// Stored before the layout reload and the control calls below, which read these shared
		// values.
		CustomApplication.getInstance().getScreenInitControl().setScreenWidth(screenWidth);
		CustomApplication.getInstance().getScreenInitControl().setAppHeight(appHeight);

		boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
		if (isLandscape) {
			// In landscape the window group gets the full app height, because the bars are drawn
			// over it.
			allWindowContainerHeight = appHeight;
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			reLoadLandscapeLayout();
		} else {
			// Example: appHeight 1800, title 100, toolbar 120 and control 150 leave 1430 for the
			// windows.
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight; // the status bar is remained.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			reLoadPortiaitLayout();
		}

		// Set before reMeasureWindows so the windows are sized from this pass's height.
		CustomApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
		mTopLayoutControl.switchTitleLayout(isLandscape);
		mTimeBarControl.reDrawTimeBar(isLandscape);
		mToolbarControl.updateToolbar(isLandscape);
		mToolbarControl.updateToolbarState(getCurrentWindow());
		// On the first pass the inflated default visibilities are kept.
		if (!isOnCreate) {
			updateAllBarShowState();
		}
		mWindowGroupControl.setWindowGroupBg(isLandscape);
		mWindowGroupControl.reMeasureWindows();

		// Keep enlarge or speed status while switching orientation.
		if (mToolbarControl.getToolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
			mTopLayoutControl.changeTopLayout(Toolbar.ACTION_ENUM.ENLARGE);
		} else if (mToolbarControl.getToolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED)) {
			mTopLayoutControl.changeTopLayout(Toolbar.ACTION_ENUM.PLAY_SPEED);
		} else {
			mTopLayoutControl.changeTopLayout(null);
		}
	}

	public void reLoadPortiaitLayout() {
		// Every child is detached first, because a view already holding a parent cannot be added
		// again.
		mRootView.removeAllViews();
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.content_title_height));
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootView.addView(mTopLayout, lp1);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootView.addView(mToolbarLayout, lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.playback_timebar_height));
		// The speed bar and the time bar share the same slot above the toolbar;
		// updateAllBarShowState keeps only one of them visible.
		lp3.addRule(RelativeLayout.ABOVE, mToolbarLayout.getId());
		mRootView.addView(mSpeedBarLayout, lp3);

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.playback_timebar_height));
		lp4.addRule(RelativeLayout.ABOVE, mToolbarLayout.getId());
		mRootView.addView(mTimeBarLayout, lp4);

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp5.addRule(RelativeLayout.BELOW, mTopLayout.getId());
		// Added last, between the top bar and the time bar; the rules depend on these layouts
		// carrying ids.
		lp5.addRule(RelativeLayout.ABOVE, mTimeBarLayout.getId());
		mRootView.addView(mWindowGroupLayout, lp5);

	}

	public void reLoadLandscapeLayout() {
		mRootView.removeAllViews();
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Added first so the bars added after it are drawn on top of the full-screen windows.
		mRootView.addView(mWindowGroupLayout, lp1);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.landsacpe_titlebar_height));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootView.addView(mTopLayout, lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.playback_timebar_height_landscape));
		lp3.addRule(RelativeLayout.BELOW, mTopLayout.getId());
		mRootView.addView(mTimeBarLayout, lp3);

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.toolbar_height));
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootView.addView(mToolbarLayout, lp4);

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams((int) getActivity().getResources().getDimension(
				R.dimen.playback_speedbar_width_landscape), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The landscape speed bar sits at the right edge between the top bar and the toolbar; the
		// portrait speed bar is not attached in this arrangement.
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.BELOW, mTopLayout.getId());
		lp5.addRule(RelativeLayout.ABOVE, mToolbarLayout.getId());
		mRootView.addView(mSpeedBarLayoutLandScape, lp5);
	}

	/**
	 * Shows the title and the toolbar, then either the time bar or both speed bars. Both speed
	 * bars are toggled because only one of them is attached in each orientation.
	 */
	private void updateAllBarShowState() {
		mTopLayoutControl.changeTitleFrameVisibility(true);
		mToolbarLayout.setVisibility(View.VISIBLE);
		if (mIsSpeedBarShow) {
			mTimeBarLayout.setVisibility(View.INVISIBLE);
			mSpeedBarLayout.setVisibility(View.VISIBLE);
			mSpeedBarLayoutLandScape.setVisibility(View.VISIBLE);
		} else {
			mTimeBarLayout.setVisibility(View.VISIBLE);
			mSpeedBarLayout.setVisibility(View.INVISIBLE);
			mSpeedBarLayoutLandScape.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Also switches the top layout to the speed view or back to the default one.
	 */
	public void setSpeedbarVisiable(boolean isSpeedBarShow){
		mIsSpeedBarShow = isSpeedBarShow;
		updateAllBarShowState();
		if(isSpeedBarShow){
			mTopLayoutControl.changeTopLayout(Toolbar.ACTION_ENUM.PLAY_SPEED);
		}else{
			mTopLayoutControl.changeTopLayout(null);
		}
	}

	public boolean isSpeedbarVisiable() {
		return mIsSpeedBarShow;
	}

	@Override
	protected void showLandscapebar() {
		boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
		if (!isLandscape) {
			return;
		}
		updateAllBarShowState();
		super.showLandscapebar();
	}

	@Override
	protected void hideLandscapebar() {
		boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
		if (!isLandscape) {
			return;
		}
		mTopLayoutControl.changeTitleFrameVisibility(false);
		mTimeBarLayout.setVisibility(View.INVISIBLE);
		mSpeedBarLayoutLandScape.setVisibility(View.INVISIBLE);
		mToolbarLayout.setVisibility(View.INVISIBLE);
		super.hideLandscapebar();

	}

	public WindowStruct getCurrentWindow() {
		return mWindowGroupControl.getCurrentWindow();
	}

	public Handler getHandler() {
		return mHandler;
	}

	public PlaybackTopLayoutControl getTopLayoutControl() {
		return mTopLayoutControl;
	}

	public PlaybackWindowGroupControl getWindowGroupControl() {
		return mWindowGroupControl;
	}

	public PlaybackTimeBarControl getTimeBarControl() {
		return mTimeBarControl;
	}

	public PlaybackToolbarControl getToolbarControl() {
		return mToolbarControl;
	}

	public LinearLayout getmSpeedBarLayout() {
		return mSpeedBarLayout;
	}

	public LinearLayout getSpeedBarLayoutLand() {
		return mSpeedBarLayoutLandScape;
	}

	public void setIsOpenChannelList(boolean isOpenChannelList) {
		this.mIsOpenChannelList = isOpenChannelList;
	}

	@Override
	public void doExit() {
		// The controls exist only after onViewCreated, so an exit before then does nothing.
		if (mWindowGroupControl != null) {
			mWindowGroupControl.stopAllPlayback(true);
			PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(null);
			PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(null);
		}
	}

	@Override
	public void onResume() {
		isFragmentVisiable = true;
		// Tells the window group the screen is shown; the left menu is hidden in landscape and
		// shown in portrait.
		mWindowGroupControl.playbackVisiableAction(true);
		boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
		FrameLayout leftMenuLayout = getMainActivity().getLeftMenuLayout();
		if (isLandscape) {
			leftMenuLayout.setVisibility(View.INVISIBLE);
		} else {
			leftMenuLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		isFragmentVisiable = false;
		// When the channel list is being opened, this pause does not hide playback, and the flag
		// is reset for the next pause.
		if (mIsOpenChannelList) {
			mIsOpenChannelList = false;
		} else {
			mWindowGroupControl.playbackVisiableAction(false);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the listeners even if doExit was never called.
		PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(null);
		PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(null);
		super.onDestroy();
	}

	public boolean isFragmentVisiable() {
		return this.isFragmentVisiable;
	}
}
