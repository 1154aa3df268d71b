/*
 * Toggles audio for the fragment's current playback window from the toolbar's SOUND button, and
 * keeps that button in step with the isAudioOpen flag of the window's last channel. A click passes
 * through the listener, which refreshes mCurWindow; requestSoundControl then picks startSound or
 * stopSound from the flag. Both send the command through the PlayBusiness playback instance on the
 * window's surface view. Each changes the flag, and its caller changes the button, only when the
 * command reports success. changeSoundState, called when another window becomes current, first
 * closes audio on every playing or paused window and then may reopen it on the chosen one.
 */
package com.ixnomex.dinox.ui.control.playback;

import java.util.List;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

/**
 * 声音控制
 *
 */
public class PlaybackSoundControl {

    /**
     * Supplies the current window. Through its window group control it also supplies the full
     * window list that stopAllSound walks.
     */
    private PlaybackFragment mFragment;
    /**
     * Holds the window from the latest SOUND click. requestSoundControl reads it, so the listener
     * must set it first.
     */
    private WindowStruct mCurWindow;
    private Toolbar mToolbar;

    public PlaybackSoundControl(PlaybackFragment fragment, Toolbar toolbar) {
        mFragment = fragment;
        mToolbar = toolbar;
        setListeners();
    }

    /**
     * Runs once, from the constructor. The listener reacts only to SOUND clicks, and only when the
     * window is present and either PLAYING or PAUSE.
     */
    private void setListeners() {
        // 声音按钮监听
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                if (view.getItemData().getActionID() == Toolbar.ACTION_ENUM.SOUND) {
                    mCurWindow = mFragment.getCurrentWindow();
                    if (mCurWindow != null
                            && (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || mCurWindow
                            .getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
                        requestSoundControl();
                    }
                }
            }
        };
        mToolbar.addListener(listener);
    }

    /**
     * When a start or stop command fails, the button and the isAudioOpen flag both stay as they
     * were.
     */
    private void requestSoundControl() {
        if (mCurWindow.getLastChannel().isAudioOpen()) {
            if (stopSound(mCurWindow)) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
            }
        } else {
            if (startSound(mCurWindow)) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
            }
        }
    }

    /**
     * 开启声音
     *
     * @param window
     * @return
     */
    private boolean startSound(WindowStruct window) {
        boolean result = false;
        // 处于在线或者暂停状态才能开启
        if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
            // A channel of type LOCAL_CHANNEL_TYPE_ZERO never gets an audio command. The false
            // result keeps the caller from changing the button.
            if (window.getLastChannel().getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
                return false;
            }
            boolean isSucess = PlayBusiness.getPlaybackInstance().openAudio(window.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                result = true;
                // 记录当前通道音频打开状态
                window.getLastChannel().setIsAudioOpen(true);
            }
        }
        return result;
    }

    /**
     * 关闭声音
     *
     * @param window
     * @return boolean
     */
    private boolean stopSound(final WindowStruct window) {

        boolean result = false;
        // 处于在线或者暂停状态
        if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
            // This is the same channel-type skip as in startSound. The flag is left as it is.
            if (window.getLastChannel().getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
                return result;
            }

            boolean isSucess = PlayBusiness.getPlaybackInstance().closeAudio(window.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                result = true;
                // 记录当前通道音频打开状态
                window.getLastChannel().setIsAudioOpen(false);
            }
        }
        return result;
    }

    /**
     * 关闭所有通道声音
     */
    private void stopAllSound() {
        // The closeAudio results are ignored and no isAudioOpen flag is cleared. changeSoundState
        // can therefore still read the flag of the window it switches to.
        List<WindowStruct> windowList = mFragment.getWindowGroupControl().getWindowStructList();
        for (WindowStruct window : windowList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
                    && window.getWindowStatus() != WindowStruct.WindowStatusEnum.PAUSE) {
                continue;
            }
            if (window.getLastChannel().getChannelType() != DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
                // 向此窗口发命令 -- 停止音频
                PlayBusiness.getPlaybackInstance().closeAudio(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    /**
     * 切换到当前窗口时,根据此窗口的声音状态设置声音按钮状态
     *
     * @param window
     */
    public void changeSoundState(WindowStruct window) {
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
                && window.getWindowStatus() != WindowStruct.WindowStatusEnum.PAUSE) {
            // 空闲状态下,所有声音都处于关闭状态
            stopAllSound();
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
        } else {
            // Example: switching to a paused window whose channel flag is set closes audio on
            // every window, reopens it on this window and selects the button. With the flag unset,
            // every window is closed and the button is deselected.
            if (window.getLastChannel().isAudioOpen()) {
                stopAllSound();
                startSound(window);
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
            } else {
                stopAllSound();
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
            }
        }
    }

}
