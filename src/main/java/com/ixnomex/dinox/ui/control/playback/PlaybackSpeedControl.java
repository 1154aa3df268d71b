/*
 * Controls playback speed: the toolbar PLAY_SPEED button shows or hides a speed bar, and the bar's
 * five entries set the current window's play speed. The bar exists twice, once under each of the
 * two layouts the fragment hands over, and every selection state is written to both copies so they
 * match. Tapping a speed stores it on the window and sends the index difference to the
 * PlayBusiness playback instance as repeated slowForward or fastForward calls. It then redraws the
 * circle icons and the toolbar icon. updateSpeedUI groups the hide check, the icon refresh and the
 * button alpha for callers that change window or status.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct.PLAYBACK_SPEED;

/**
 * 回看倍速控制器
 *
 */
public class PlaybackSpeedControl {
    /**
     * Supplies the current window, the two bar layouts, bar visibility and the toolbar control
     * whose item lists hold the speed icon.
     */
    private PlaybackFragment mFragment;

    private Toolbar mToolbar;
    /**
     * Reset on every PLAY_SPEED toolbar click and on every speed-bar tap, before
     * clickSpeedbarBtnAction reads it.
     */
    private WindowStruct mCurWindow;

    /**
     * Parents of the two speed bars, taken from the fragment. findViews looks up the same child
     * ids under each, so both must be set before findViews runs.
     */
    private LinearLayout mSpeedLayout;
    private LinearLayout mSpeedLayoutLand;
    private LinearLayout mSpeedQuarterLayout; // 1/4倍慢放LinearLayout
    private LinearLayout mSpeedHalfLayout; // 1/2倍慢放LinearLayout
    private LinearLayout mSpeedOneLayout; // 普通倍速LinearLayout
    private LinearLayout mSpeedDoubleLayout; // 2倍快放LinearLayout
    private LinearLayout mSpeedFourfoldLayout; // 4倍快放LinearLayout

    private ImageView mSpeedQuarterIv; // 1/4倍慢放圆圈ImageView
    private ImageView mSpeedHalfIv; // 1/2倍慢放圆圈ImageView
    private ImageView mSpeedOneIv; // 正常倍速圆圈ImageView
    private ImageView mSpeedDoubleIv; // 2倍快放圆圈ImageView
    private ImageView mSpeedFourfoldIv; // 4倍快放圆圈ImageView

    private LinearLayout mSpeedQuarterLayoutLand; // 1/4倍慢放LinearLayout
    private LinearLayout mSpeedHalfLayoutLand; // 1/2倍慢放LinearLayout
    private LinearLayout mSpeedOneLayoutLand; // 普通倍速LinearLayout
    private LinearLayout mSpeedDoubleLayoutLand; // 2倍快放LinearLayout
    private LinearLayout mSpeedFourfoldLayoutLand; // 4倍快放LinearLayout

    private ImageView mSpeedQuarterIvLand; // 1/4倍慢放圆圈ImageView
    private ImageView mSpeedHalfIvLand; // 1/2倍慢放圆圈ImageView
    private ImageView mSpeedOneIvLand; // 正常倍速圆圈ImageView
    private ImageView mSpeedDoubleIvLand; // 2倍快放圆圈ImageView
    private ImageView mSpeedFourfoldIvLand; // 4倍快放圆圈ImageView


    public PlaybackSpeedControl(PlaybackFragment fragment, Toolbar toolbar) {
        mFragment = fragment;
        mToolbar = toolbar;
        mSpeedLayout = fragment.getmSpeedBarLayout();
        mSpeedLayoutLand = fragment.getSpeedBarLayoutLand();
        findViews();
        setListeners();
    }

    /**
     * Each speed has a clickable LinearLayout and an ImageView circle. The circle's selected state
     * marks the active speed in that copy of the bar.
     */
    private void findViews() {
        mSpeedQuarterLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_quarter_img);
        mSpeedHalfLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_half);
        mSpeedHalfIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_half_img);
        mSpeedOneLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_one);
        mSpeedOneIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_one_img);
        mSpeedDoubleLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_double_img);
        mSpeedFourfoldLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_fourfold_img);

        mSpeedQuarterLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter_img);
        mSpeedHalfLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_half);
        mSpeedHalfIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_half_img);
        mSpeedOneLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_one);
        mSpeedOneIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_one_img);
        mSpeedDoubleLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_double_img);
        mSpeedFourfoldLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold_img);
    }

    private void setListeners() {
        // 工具条倍速按钮监听
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                // The bar opens only for a PLAYING window whose last channel is not an
                // EZVIZChannel. Clicks on a paused, idle or missing window are ignored.
                if (view.getItemData().getActionID() == Toolbar.ACTION_ENUM.PLAY_SPEED) {
                    mCurWindow = mFragment.getCurrentWindow();
                    if ((mCurWindow == null) || (mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING)
                            || (mCurWindow.getLastChannel() instanceof EZVIZChannel)) {
                        return;
                    }
                    // The button's selected state works as the toggle: a selected button closes
                    // the bar, and an unselected one opens it.
                    if (mToolbar.getActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED)) {
                        clickToolbarSpeedAction(false);
                    } else {
                        // Electronic zoom, if its button is selected, is closed on the current
                        // window's surface view before the bar appears.
                        if (mToolbar.getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
                            // 关闭电子放大
                            mFragment.getToolbarControl().getEnlageControl().closeEnlarge(mCurWindow.getPlayViewItemContainer().getSurfaceView());
                        }
                        clickToolbarSpeedAction(true);
                    }

                }
            }
        };
        mToolbar.addListener(listener);

        // 点击倍速条切换倍速播放
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap reads the current window again, because clickSpeedbarBtnAction acts on
                // mCurWindow. A tap on either copy of an entry maps to the same speed.
                mCurWindow = mFragment.getCurrentWindow();
                if (v == mSpeedQuarterLayout || v == mSpeedQuarterLayoutLand) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.QUARTER);
                } else if (v == mSpeedHalfLayout || v == mSpeedHalfLayoutLand) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.HALF);
                } else if (v == mSpeedOneLayout || v == mSpeedOneLayoutLand) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.ONE);
                } else if (v == mSpeedDoubleLayout || v == mSpeedDoubleLayoutLand) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.DOUBLE);
                } else if (v == mSpeedFourfoldLayout || v == mSpeedFourfoldLayoutLand) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.FOURFOLD);
                }
            }
        };
        mSpeedQuarterLayout.setOnClickListener(onClickListener);
        mSpeedHalfLayout.setOnClickListener(onClickListener);
        mSpeedOneLayout.setOnClickListener(onClickListener);
        mSpeedDoubleLayout.setOnClickListener(onClickListener);
        mSpeedFourfoldLayout.setOnClickListener(onClickListener);

        mSpeedQuarterLayoutLand.setOnClickListener(onClickListener);
        mSpeedHalfLayoutLand.setOnClickListener(onClickListener);
        mSpeedOneLayoutLand.setOnClickListener(onClickListener);
        mSpeedDoubleLayoutLand.setOnClickListener(onClickListener);
        mSpeedFourfoldLayoutLand.setOnClickListener(onClickListener);

    }

    /**
     * 工具条倍速按钮动作
     *
     * @param isOpen -是否打开
     */
    public void clickToolbarSpeedAction(boolean isOpen) {
        // Sets the button selection and the bar visibility together, so the two cannot disagree
        // after this call.
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, isOpen);
        mFragment.setSpeedbarVisiable(isOpen);
    }

    /**
     * 点击倍速条切换倍速播放
     *
     * @param enumSpeedDes PLAYBACK_SPEED
     */
    private void clickSpeedbarBtnAction(PLAYBACK_SPEED enumSpeedDes) {
        // The old speed must be read before setPlaySpeed overwrites it, because chanageSpeedAction
        // needs both speeds to count the steps.
        PLAYBACK_SPEED enumSpeedSrc = mCurWindow.getPlaySpeed();
        mCurWindow.setPlaySpeed(enumSpeedDes);
        chanageSpeedAction(mCurWindow, enumSpeedSrc, enumSpeedDes);
        updateSpeedIconState(mCurWindow, enumSpeedDes);
    }

    /**
     * 执行倍速操作
     *
     * @param window       WindowStruct
     * @param enumSpeedSrc PLAYBACK_SPEED
     * @param enumSpeedDes PLAYBACK_SPEED
     */
    public void chanageSpeedAction(WindowStruct window, PLAYBACK_SPEED enumSpeedSrc, PLAYBACK_SPEED enumSpeedDes) {
        // Each index step becomes one command. Example: source index 3 and destination index 1
        // give a count of -2, so slowForward is sent twice. Equal indices send nothing.
        int count = enumSpeedDes.index - enumSpeedSrc.index;

        if (count < 0) {
            for (int i = 0; i < -count; i++) {
                PlayBusiness.getPlaybackInstance().slowForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        } else if (count > 0) {
            for (int i = 0; i < count; i++) {
                PlayBusiness.getPlaybackInstance().fastForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    /**
     * 更新倍速窗口按钮图标状态
     *
     * @param window WindowStruct
     */
    public void updateSpeedIconState(WindowStruct window, PLAYBACK_SPEED enumSpeedDes) {
        // For a playing or paused window, all ten circles are cleared and then only the matching
        // pair is selected. The item at index 3 of both the portrait and landscape toolbar lists
        // gets the matching icon resource.
        if (window != null
                && (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
            mSpeedQuarterIv.setSelected(false);
            mSpeedQuarterIvLand.setSelected(false);
            mSpeedHalfIv.setSelected(false);
            mSpeedHalfIvLand.setSelected(false);
            mSpeedOneIv.setSelected(false);
            mSpeedOneIvLand.setSelected(false);
            mSpeedDoubleIv.setSelected(false);
            mSpeedDoubleIvLand.setSelected(false);
            mSpeedFourfoldIv.setSelected(false);
            mSpeedFourfoldIvLand.setSelected(false);

            PLAYBACK_SPEED enumSpeed;
            // A null destination redraws from the speed already stored on the window.
            if (enumSpeedDes == null) {
                enumSpeed = window.getPlaySpeed();
            } else {
                enumSpeed = enumSpeedDes;
            }
            switch (enumSpeed) {
                case QUARTER:
                    mSpeedQuarterIv.setSelected(true);
                    mSpeedQuarterIvLand.setSelected(true);
                    mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_quarter_s);
                    mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_quarter_s);
                    break;
                case HALF:
                    mSpeedHalfIv.setSelected(true);
                    mSpeedHalfIvLand.setSelected(true);
                    mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_half_s);
                    mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_half_s);
                    break;
                case ONE:
                    mSpeedOneIv.setSelected(true);
                    mSpeedOneIvLand.setSelected(true);
                    mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_one_s);
                    mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_one_s);
                    break;
                case DOUBLE:
                    mSpeedDoubleIv.setSelected(true);
                    mSpeedDoubleIvLand.setSelected(true);
                    mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_double_s);
                    mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_double_s);
                    break;
                case FOURFOLD:
                    mSpeedFourfoldIv.setSelected(true);
                    mSpeedFourfoldIvLand.setSelected(true);
                    mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_fourfold_s);
                    mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_fourfold_s);
                    mSpeedFourfoldIv.setSelected(true);
                    break;
            }
        } else {
            // 1,倍速条关闭并且工具条倍速按钮选中状态为false
            mFragment.setSpeedbarVisiable(false);
            // 2,工具条上标图标恢复为正常
            mFragment.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_one_s);
            mFragment.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_one_s);

            // With no window, or a window in any other status, the bar is hidden, both toolbar
            // lists fall back to the normal-speed icon and the button is deselected.
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
        }
        // Runs in both branches, so the changed icon resources and selection are drawn.
        mToolbar.refreshToolbar();
    }

    /**
     * Only hides, never shows. The bar closes when the window is not PLAYING (paused included) or
     * holds an EZVIZChannel; otherwise nothing changes.
     */
    public void checkHideSpeedBar(WindowStruct window) {
        // 画面不在播放中或为萤石通道时,关闭倍速条
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING || (window.getLastChannel() instanceof EZVIZChannel)) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
            mFragment.setSpeedbarVisiable(false);
        }

    }

    /**
     * 设置倍速按钮是否可用
     *
     * @param window WindowStruct
     */
    public void enableSpeedIcon(WindowStruct window) {
        // The button gets alpha 255 unless the window is paused, or holds an EZVIZChannel while
        // not IDLE; those cases get 127. Examples: PAUSE gives 127 for any channel, and EZVIZ
        // PLAYING gives 127. EZVIZ IDLE and a non-EZVIZ PLAYING window both give 255. Only the
        // background's look changes, while the click listener applies its own checks.
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PAUSE
                && (!(window.getLastChannel() instanceof EZVIZChannel) || window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)) {
            mToolbar.getActionImageButton(Toolbar.ACTION_ENUM.PLAY_SPEED).getBackground().setAlpha(255);
        } else {
            mToolbar.getActionImageButton(Toolbar.ACTION_ENUM.PLAY_SPEED).getBackground().setAlpha(127);
        }
    }

    /**
     * The hide check runs first and the alpha update last. updateSpeedIconState may also hide and
     * reset the bar when the window is neither playing nor paused.
     */
    public void updateSpeedUI(WindowStruct window, PLAYBACK_SPEED enumSpeedDes) {
        checkHideSpeedBar(window);

        updateSpeedIconState(window, enumSpeedDes);

        enableSpeedIcon(window);
    }
}
