/*
 * Runs the live-view picture-quality (stream) bar for the currently selected window. The QUALITY
 * action on either toolbar toggles the bar. Its buttons switch the stored local channel between
 * main stream and sub stream, or open CustomQualityActivity for custom parameters.
 * setCurrentWindow must be called whenever the selected window changes: it enables or disables the
 * toolbar action, stores the window and channel, and closes the bar when the new window cannot use
 * it. Every visual change goes only to the portrait or the landscape widgets, chosen by the
 * application's current orientation. The listener must be set before the bar opens, because it is
 * called without a null check.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.liveview.streamconfig.StreamConfigBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.component.AlwaysMarqueeTextView;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.Toolbar.ACTION_ENUM;
import com.ixnomex.dinox.ui.component.Toolbar.ActionImageButton;
import com.ixnomex.dinox.ui.control.liveview.LiveViewAgent;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct.WindowStatusEnum;
import com.ixnomex.dinox.ui.control.util.Utils;

/**
 *
 * 画质（码流）控制
 */
public class QualityControl implements View.OnClickListener {

  /**
   * Source of both toolbars, both quality bars and the contexts used to start the custom-quality
   * screen; it is read only during construction and in the custom-button branch.
   */
  private LiveViewAgent mAgent;
  // 工具条
  private Toolbar mToolbar, mLandToolbar;
  // 清晰度（码流）选择控制条（竖屏）
  private LinearLayout mQualityControlBar;
  // 清晰度（码流）选择控制条（横屏）
  private LinearLayout mLandQualityControlBar;
  // “流畅”按钮（竖屏）
  private AlwaysMarqueeTextView mFluentButton;
  // “标清”按钮（竖屏）
  private AlwaysMarqueeTextView mClearButton;
  // “自定义”按钮（竖屏）
  private AlwaysMarqueeTextView mCustomButton;
  // “流畅”按钮（横屏）
  private AlwaysMarqueeTextView mLandFluentButton;
  // “标清”按钮（横屏）
  private AlwaysMarqueeTextView mLandClearButton;
  // “自定义”按钮（横屏）
  private AlwaysMarqueeTextView mLandCustomButton;
  // 画质（码流）控制条的状态
  private boolean mIsQualityOpen = false;
  // 是否自定义码流窗口已显示
  private boolean mIsCustomOpen;
  /**
   * Told when the bar opens, when it closes and after a successful main/sub switch; it is
   * dereferenced without a null check.
   */
  private OnQuaityControlListener mListener;
  /**
   * Channel of the last window accepted by setCurrentWindow; onClick and updateCustomStream read
   * it. Unlike mCurWindow, it is not reset when a later window is rejected.
   */
  private LocalChannel mCurChannel;
  private int mCurChannelStreamType;
  private boolean mIsSupportSubStream = false;
  /**
   * Non-null only when the last window passed in was playing a non-zero, non-EZVIZ LocalChannel on
   * a LocalDevice; while it is null the toolbar listener ignores QUALITY clicks.
   */
  private WindowStruct mCurWindow;

  /**
   * initLayout must run first, because initListeners registers on the toolbars that initLayout
   * fetches.
   */
  public QualityControl(LiveViewAgent agent) {
    mAgent = agent;
    initLayout();
    initListeners();
  }

  /**
   * Portrait and landscape buttons all route to this class's onClick, which tells them apart by
   * view id, so one handler serves both orientations.
   */
  private void initLayout() {
    mToolbar = mAgent.getToolBar();
    mLandToolbar = mAgent.getLandToolBar();

    // 竖版画质控制条
    mQualityControlBar = mAgent.getQualityControlBar();
    mLandQualityControlBar = mAgent.getLandQualityControlBar();
    mClearButton = (AlwaysMarqueeTextView) mQualityControlBar.findViewById(R.id.quality_clear);
    mClearButton.setOnClickListener(this);
    mFluentButton = (AlwaysMarqueeTextView) mQualityControlBar.findViewById(R.id.quality_fluent);
    mFluentButton.setOnClickListener(this);
    mCustomButton = (AlwaysMarqueeTextView) mQualityControlBar.findViewById(R.id.quality_custom);
    mCustomButton.setOnClickListener(this);

    // 横版画质控制条
    mLandQualityControlBar = mAgent.getLandQualityControlBar();
    mLandClearButton = (AlwaysMarqueeTextView) mLandQualityControlBar.findViewById(R.id.landscape_quality_clear_tv);
    mLandClearButton.setOnClickListener(this);
    mLandFluentButton = (AlwaysMarqueeTextView) mLandQualityControlBar.findViewById(R.id.landscape_quality_fluent_tv);
    mLandFluentButton.setOnClickListener(this);
    mLandCustomButton = (AlwaysMarqueeTextView) mLandQualityControlBar.findViewById(R.id.landscape_quality_custom_tv);
    mLandCustomButton.setOnClickListener(this);
  }

  private void initListeners() {
    // One listener instance is shared by both toolbars, so a QUALITY tap on either toolbar runs
    // the same toggle.
    Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

      @Override
      public void onItemClick(ActionImageButton button) {
        // Other toolbar actions pass through untouched, and a QUALITY tap does nothing unless a
        // stored window is currently playing.
        if (button.getItemData().getActionID() == ACTION_ENUM.QUALITY) {
          if ((mCurWindow != null)
              && (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING)) {
            qualityButtonAction();
          }
        }
      }

    };

    mToolbar.addListener(listener);
    mLandToolbar.addListener(listener);
  }

  protected void qualityButtonAction() {
    if (isQuaityOpen()) {
      // 关闭清晰度（码流）控制条
      closeQuality();

    } else {
      // 打开清晰度（码流）控制条
      openQuality();
    }
  }

  /**
   * Opens in this order: notify the listener, set the flag, show the bar for the current
   * orientation, mark both toolbar buttons, then refresh the stream buttons from mCurChannel. That
   * last step needs mCurChannel to be non-null.
   */
  public void openQuality() {
    mListener.onOpenQuaity(mCurWindow);
    setQualityOpen(true);
    showOrHideQualityBar(true);
    mToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, true);
    mLandToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, true);
    updateCustomStream(true);
  }

  /**
   * Unlike opening, the listener is notified only after the flag is cleared and the bar is hidden.
   */
  public void closeQuality() {
    setQualityOpen(false);
    showOrHideQualityBar(false);
    mListener.onCloseQuaity(mCurWindow);
    mToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, false);
    mLandToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, false);
  }

  /**
   * 按当前屏幕方向显示或隐藏画质控制条
   * @param isShow
   */
  private void showOrHideQualityBar(boolean isShow) {
    // The orientation is read on every call, so only the bar of the current orientation changes
    // and the other bar keeps its previous visibility.
    boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

    if (isShow) {
      if (isLandscape) {
        mLandQualityControlBar.setVisibility(View.VISIBLE);

      } else {
        mQualityControlBar.setVisibility(View.VISIBLE);
      }

    } else {
      if (isLandscape) {
        mLandQualityControlBar.setVisibility(View.GONE);

      } else {
        mQualityControlBar.setVisibility(View.GONE);
      }

    }

  }

  public void setCurrentWindow(WindowStruct window) {
    // Starting from null means that every path that does not accept the window leaves the toolbar
    // toggle inert.
    mCurWindow = null;

    if ((window != null) && (window.getWindowStatus() == WindowStatusEnum.PLAYING)) {
      BaseChannel baseChannel = window.getLastChannel();

      // Zero-type local channels and EZVIZ channels cannot change quality: the action is disabled
      // on both toolbars and an open bar is closed.
      if ((baseChannel instanceof LocalChannel) && (baseChannel.getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO)) {
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, false);
        mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, false);

        if (isQuaityOpen()) {
          closeQuality();
        }

      } else if (baseChannel instanceof EZVIZChannel) {
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, false);
        mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, false);

        if (isQuaityOpen()) {
          closeQuality();
        }

      } else {
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);
        mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);

        // The action is enabled for any other channel, but only a LocalChannel on a LocalDevice is
        // stored. Any other combination closes an open bar and leaves mCurWindow null.
        if ((window.getLastChannel() instanceof LocalChannel)
            && (window.getLastDevice() instanceof LocalDevice)) {
          mCurWindow = window;
          LocalDevice device = (LocalDevice) window.getLastDevice();
          mCurChannel = (LocalChannel) window.getLastChannel();
          // Asks StreamConfigBusiness for this device and channel's ability before an open bar is
          // refreshed from mCurChannel.getChannelAbility().
          StreamConfigBusiness.getInstance().getAbility(device, mCurChannel);

          if (isQuaityOpen()) {
            updateCustomStream(true);
          }
        } else if (isQuaityOpen()) {
          closeQuality();
        }
      }

    } else {
      // With no window, or a window that is not playing, the action is shown as enabled, but
      // clicks are ignored because mCurWindow stays null.
      mToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);
      mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);

      if (isQuaityOpen()) {
        closeQuality();
      }

    }

  }

  @Override
  public void onClick(View v) {
    boolean isSucess = false;

    switch (v.getId()) {

      // 清晰度按钮
      case R.id.quality_clear:
      case R.id.landscape_quality_clear_tv:

        // "Clear" maps to the main stream, and it acts only when the channel is on the sub stream,
        // so tapping it while already on main does nothing. On success the listener is told and
        // the selection moves; on failure the window's OSD shows kModifyQualityFail.
        if (mCurChannel.getStreamType() == DeviceConstant.SUBSTREAM) {
          isSucess = StreamConfigBusiness.getInstance().switchStreamType(mCurChannel, DeviceConstant.MAINSTREAM);

          if (isSucess) {
            mListener.onStreamTypeChanged();

            subStreamSelected(false);
            mainStreamSelected(true);

          } else {
            Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(),
                mCurWindow.getLastChannel().getChannelName(),
                R.string.kModifyQualityFail, true);
          }
        }

        break;

      // 流畅按钮
      case R.id.quality_fluent:
      case R.id.landscape_quality_fluent_tv:

        // Mirror of the clear case: "fluent" switches main to sub and acts only when the channel
        // is currently on the main stream.
        if (mCurChannel.getStreamType() == DeviceConstant.MAINSTREAM) {
          isSucess = StreamConfigBusiness.getInstance().switchStreamType(mCurChannel, DeviceConstant.SUBSTREAM);

          if (isSucess) {
            mListener.onStreamTypeChanged();

            subStreamSelected(true);
            mainStreamSelected(false);

          } else {
            Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(),
                mCurWindow.getLastChannel().getChannelName(),
                R.string.kModifyQualityFail, true);
          }
        }

        break;


      // “自定义”按钮
      case R.id.quality_custom:
      case R.id.landscape_quality_custom_tv:
        // The channel's stream parameters must load before the custom screen opens. On success the
        // screen receives the device DB id, channel number and channel type as extras. It is
        // started from the fragment context, so its result comes back under
        // CUSTOM_QUALITY_REQUEST_CODE.
        isSucess = StreamConfigBusiness.getInstance()
            .getStreamParameter(mCurChannel);

        if (isSucess) {
          // Nothing in this class clears the flag again; a caller must reset it through
          // setCustomOpen.
          setCustomOpen(true);
          Intent intent = new Intent();
          intent.putExtra(
              "device_db_id",
              mCurWindow.getLastDevice()
                  .getDBId());
          intent.putExtra(
              "channel_id",
              mCurWindow.getLastChannel()
                  .getChannelNo());
          intent.putExtra(
              "channel_type",
              mCurWindow.getLastChannel()
                  .getChannelType());

          intent.setClass(mAgent.getContext(),
              CustomQualityActivity.class);
          mAgent.getFragmentContext().startActivityForResult(intent,
              LiveViewConstant.CUSTOM_QUALITY_REQUEST_CODE);

          // The transition follows the orientation: slide in landscape, popup in portrait. The
          // cast requires the agent's context to be an Activity.
          if (CustomApplication.getInstance()
              .getScreenInitControl()
              .isLandScape()) {
            ((Activity) mAgent.getContext()).overridePendingTransition(
                R.anim.push_left_in,
                R.anim.push_left_out);

          } else {
            ((Activity) mAgent.getContext()).overridePendingTransition(
                R.anim.popup_show,
                R.anim.popup_dismiss);
          }

        } else {
          // On failure the most recent error recorded by ErrorsManager is shown on the window
          // instead of opening the screen.
          Utils.showWindowErrorInfo(
              mCurWindow,
              mCurWindow.getLastDevice()
                  .getName(),
              mCurWindow.getLastChannel()
                  .getChannelName(),
              ErrorsManager.getInstance()
                  .getLastError(), true);
        }

        break;

      default:
        break;
    }
  }

  public void setQualityOpen(boolean isOpen) {
    mIsQualityOpen = isOpen;
  }

  public boolean isQuaityOpen() {
    return mIsQualityOpen;
  }

  public void setOnQuaityControlListener(OnQuaityControlListener listener) {
    mListener = listener;
  }

  /**
   * Reads the stored channel's stream type and sub-stream support. Main: clear selected, and
   * fluent either enabled and deselected, or disabled if the sub stream is unsupported (its
   * selection is left as is). Sub: fluent enabled and selected, clear deselected. Any other type
   * value changes nothing, and the custom button is never touched.
   */
  public void updateCustomStream(boolean isSucess) {
    mCurChannelStreamType = mCurChannel.getStreamType();
    mIsSupportSubStream = mCurChannel.getChannelAbility().isSupportSubStream();

    if (mCurChannelStreamType == DeviceConstant.MAINSTREAM) {
      mainStreamSelected(true);

      if (mIsSupportSubStream) {
        subStreamEnabled(true);
        subStreamSelected(false);

      } else {
        subStreamEnabled(false);
      }

    } else if (mCurChannelStreamType == DeviceConstant.SUBSTREAM) {
      mainStreamSelected(false);
      subStreamEnabled(true);
      subStreamSelected(true);
    }
  }

  /**
   * 主码流选择按钮
   * @param isSelected
   */
  private void mainStreamSelected(boolean isSelected) {
    // Like the other button helpers below, this changes only the current orientation's button; the
    // other orientation's button keeps its earlier state until it is refreshed in that
    // orientation.
    boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

    if (isLandscape) {
      mLandClearButton.setSelected(isSelected);

    } else {
      mClearButton.setSelected(isSelected);
    }
  }

  /**
   * 子码流码流选择按钮
   * @param isSelected
   */
  private void subStreamSelected(boolean isSelected) {
    boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

    if (isLandscape) {
      mLandFluentButton.setSelected(isSelected);

    } else {
      mFluentButton.setSelected(isSelected);
    }
  }

  /**
   * 子码流选择按钮是否可用
   * @param isEnabled
   */
  private void subStreamEnabled(boolean isEnabled) {
    boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

    if (isLandscape) {
      mLandFluentButton.setEnabled(isEnabled);

    } else {
      mFluentButton.setEnabled(isEnabled);
    }
  }

  /**
   *
   * 是否已打开自定义码流窗口
   *
   * @return
   */
  public boolean isCustomOpen() {
    return mIsCustomOpen;
  }

  /**
   *
   * @param isOpen
   *            是否已打开自定义码流窗口
   */
  public void setCustomOpen(boolean isOpen) {
    mIsCustomOpen = isOpen;
  }

  /**
   *
   * 画质控制监听器
   *
   */
  public interface OnQuaityControlListener {
    /**
     *
     * 打开画质（码流）
     *
     * @param window
     */
    void onOpenQuaity(WindowStruct window);

    /**
     *
     * 关闭画质（码流）
     *
     * @param window
     */
    void onCloseQuaity(WindowStruct window);

    /**
     *
     * 画质（码流）设置改变
     */
    void onStreamTypeChanged();
  }

}
