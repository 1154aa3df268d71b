/*
 * Drives the sliding side menu of the main screen and swaps the content fragment shown beside it.
 * The constructor builds the views and wires the listeners. It then either reattaches fragments
 * the FragmentManager still holds by tag or adds a new live view fragment. A menu tap goes through
 * switchContent, which records the last and current index, marks the selected row, closes the pane
 * and runs switchContentTransaction. That transaction only hides and shows the live view fragment,
 * but replaces any other fragment with a new one under a shared tag. Cloud message and login
 * callbacks update the badge and the menu icon through a Handler, and unregisterListeners detaches
 * them from their singletons.
 */
package com.ixnomex.dinox.ui.control.main;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.interfaces.ICloudMessageManager;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.MyFrameLayout;
import com.ixnomex.dinox.ui.component.NumberIndicatorsView;
import com.ixnomex.dinox.ui.component.SlidingPaneLayout;
import com.ixnomex.dinox.ui.control.alarm.AlarmFragment;
import com.ixnomex.dinox.ui.control.config.LocalConfigFragment;
import com.ixnomex.dinox.ui.control.devices.LocalDeviceListFragment;
import com.ixnomex.dinox.ui.control.ezviz.EZVIZFragment;
import com.ixnomex.dinox.ui.control.images.PictureVideoFragment;
import com.ixnomex.dinox.ui.control.liveview.LiveViewFragment;
import com.ixnomex.dinox.ui.control.playback.PlaybackFragment;

import java.util.ArrayList;

/**
 * Implements OnFinishListener so that every fragment it creates or reattaches can send its finish
 * request back here, and onFinish forwards it to the agent.
 */
public class MenuControl implements OnFinishListener {

    private MenuListAdapter mAdapter;
    /**
     * A new transaction is begun for each switch, because a committed FragmentTransaction cannot
     * be committed again.
     */
    private FragmentTransaction mTransaction;
    private FragmentManager mFragmentManager;
    /**
     * Set only by switchToRealplayContent. It makes the next switch to live view call
     * setIsNeedReStart instead of liveViewVisibleAction, and any switch that changes content
     * clears it.
     */
    private boolean mIsNeedReStart = false;
    /**
     * Index of the content now selected. switchContent copies it into mLastIndex before
     * overwriting it, so the transaction can compare the old index with the new one.
     */
    private int mCurrentIndex = BaseFragment.LIVEVIEW_FRAGMENT;
    private int mLastIndex = BaseFragment.LIVEVIEW_FRAGMENT;

    private ImageView mMenuLeftButton;
    private ListView mMenuList;
    private SlidingPaneLayout mPaneLayout;
    /**
     * Static, so other classes can reach it. It is shown while the pane is open and takes every
     * touch aimed at the content.
     */
    public static FrameLayout mMaskLayout;
    /**
     * Created once and kept for the life of this control; switches only hide and show it, never
     * remove it.
     */
    private Fragment mLiveViewFragment;
    /**
     * The non-live fragment attached under the tag other_fragment, or null while live view is
     * shown.
     */
    private Fragment mOldOtherFragment;
    /**
     * Holds only the fragment being created inside switchContentTransaction, and is reset to null
     * before that method returns.
     */
    private Fragment mNewOtherFragment;
    private FrameLayout mLeftFrameLayout;
    /**
     * The single receiver of pane open and close events; each switch points it at the fragment
     * that becomes visible.
     */
    private OnSlidingChangeListener mSlidingChangeListener;
    private NumberIndicatorsView mShowMessageView;

    private TypedArray mMenuIcons;
    private String[] mMenuTitles;
    private ArrayList<MenuItemData> mMenuItems;
    private InputMethodManager mInputMethodManager;
    private FrameLayout mLeftMenuLayout;
    private MyFrameLayout mContentLayout;

    private MenuAgent mMenuAgent;
    /**
     * Created on the thread that builds this control; listener callbacks post their view updates
     * through it to that thread's looper.
     */
    private Handler mHandle = null;
    private ICloudMessageManager.OnUnreadMessageCountChangedListener mUnreadCountListener;
    private IEZVIZAccountBusiness.OnLoginStatusListener mLoginStatuslistener;

    public MenuControl(MenuAgent agent) {
        mMenuAgent = agent;
        initView();
        setListeners();

        mHandle = new Handler();
        // The FragmentManager keeps tagged fragments when the activity is recreated, so they are
        // looked up first rather than added twice.
        mOldOtherFragment = mFragmentManager.findFragmentByTag("other_fragment");
        mLiveViewFragment = mFragmentManager.findFragmentByTag("liveview_fragment");
        if (mLiveViewFragment != null) {
            ((LiveViewFragment) mLiveViewFragment).setLiveFragmentVisible(true);
            // When a non-live fragment was also restored, that fragment is the one on screen, so
            // the live view is marked invisible straight away.
            if (mOldOtherFragment != null) {
                ((LiveViewFragment) mLiveViewFragment).setLiveFragmentVisible(false);
            }
            // The restored live view becomes the sliding listener and the finish target, just as a
            // new one does in the else branch.
            setOnSlidingChangeListener((BaseFragment) mLiveViewFragment);
            ((LiveViewFragment) mLiveViewFragment).setOnFinishListener(this);
        } else {
            mTransaction = mFragmentManager.beginTransaction();
            mLiveViewFragment = new LiveViewFragment();
            mTransaction.add(R.id.content_layout, mLiveViewFragment, "liveview_fragment").commit();
            setOnSlidingChangeListener((BaseFragment) mLiveViewFragment);
            ((LiveViewFragment)mLiveViewFragment).setOnFinishListener(this);

            // The EZVIZ icon is set from the login status here on first build, and later changes
            // arrive through mLoginStatuslistener. Any status other than login or logout keeps the
            // icon from the resource array.
            if (ModuleConstant.EZVIZ) {
                IEZVIZAccountBusiness.LoginStatus status = EZVIZAccountBusiness.getInstance().getLoginStatus();
                MenuItemData data = mMenuItems.get(BaseFragment.EZVIZ_FRAGMENT);
                if (status == IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN) {
                    data.setIcon(R.drawable.menu_cloud);
                } else if (status == IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGOUT) {
                    data.setIcon(R.drawable.menu_cloud_unlogin);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        mFragmentManager = mMenuAgent.getFragmentManager();
        mPaneLayout = (SlidingPaneLayout) mMenuAgent.findViewById(R.id.sliding_pane_layout);
        // 0 is the fully transparent ARGB color int.
        mPaneLayout.setSliderFadeColor(0);
        mLeftFrameLayout = (FrameLayout) mMenuAgent.findViewById(R.id.menu_list_layout);
        mContentLayout = (MyFrameLayout) mMenuAgent.findViewById(R.id.content_layout);
        int menuWidth; // menu width
        // Landscape takes the height and portrait the width, so both cases use the short side when
        // isLandScape matches the display. For example, a portrait screen 1080 pixels wide gives a
        // menu 1080 * 3 / 4 = 810 pixels wide.
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            menuWidth = mMenuAgent.getContext().getResources().getDisplayMetrics().heightPixels;
        } else {
            menuWidth = mMenuAgent.getContext().getResources().getDisplayMetrics().widthPixels;
        }

        mLeftFrameLayout.setLayoutParams(new SlidingPaneLayout.LayoutParams(menuWidth * 3 / 4, ViewGroup.LayoutParams.MATCH_PARENT));

        mMenuLeftButton = (ImageView) mMenuAgent.findViewById(R.id.sliding_left_button);

        if (ModuleConstant.CLOUDMESSAGE) {
            mShowMessageView = (NumberIndicatorsView) mMenuAgent.findViewById(R.id.show_unread_message_view);
            // The unread badge exists only when cloud messages are enabled. setShowMessageView
            // reads the current count so the badge is right before any change callback arrives.
            mShowMessageView.setStyle(0);
            setShowMessageView();
        }

        mLeftMenuLayout = (FrameLayout) mMenuAgent.findViewById(R.id.wrap_layout);
        mMenuList = (ListView) mMenuAgent.findViewById(R.id.menu_control_list);
        mMaskLayout = (FrameLayout) mMenuAgent.findViewById(R.id.mask_layout);
        // The list stays disabled until onPanelOpened, so taps cannot switch content while the
        // menu is hidden.
        mMenuList.setEnabled(false);

        mInputMethodManager = (InputMethodManager) mMenuAgent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        initMenuList();
    }

    /**
     * Syncs both indices and the selected row to BaseFragment.mFragmentIndex. Because last then
     * equals current, a later switchContentTransaction with that same index does nothing. The
     * adapter is not notified here.
     */
    public void updateMenuStatus() {
        setLastIndex(BaseFragment.mFragmentIndex);
        setCurrentIndex(BaseFragment.mFragmentIndex);
        updateMemuSelected(BaseFragment.mFragmentIndex);
    }

    /**
     * Marks only the row at contentIndex as selected and clears all the others; an index outside
     * the list clears every row. Callers must notify the adapter for the rows to redraw.
     */
    private void updateMemuSelected(int contentIndex) {
        MenuItemData item;
        for (int i = 0; i < mMenuItems.size(); i++) {
            item = mMenuItems.get(i);
            if (i != contentIndex) {
                item.setIsSelected(false);
            } else {
                item.setIsSelected(true);
            }
        }
    }

    private void initMenuList() {
        mMenuTitles = mMenuAgent.getContext().getResources().getStringArray(R.array.menu_titles);
        mMenuIcons = mMenuAgent.getContext().getResources().obtainTypedArray(R.array.menu_icons);

        mMenuItems = new ArrayList<MenuItemData>();

        // Titles and icons share an index across their two resource arrays. Disabled modules are
        // skipped, so every list position after a skipped entry is one lower than its array index.
        for (int i = 0; i < mMenuTitles.length; i++) {
            // judge EZVIZ
            // don't add EZVIZ menu
            if (!ModuleConstant.EZVIZ && i == 5) {
                continue;
            }
            // judge CLOUD MESSAGE
            // don't add CLOUD MESSAGE menu
            if (!ModuleConstant.CLOUDMESSAGE && i == 3) {
                continue;
            }
            // getResourceId returns -1 when the icon array has no resource at i.
            mMenuItems.add(new MenuItemData(mMenuTitles[i], mMenuIcons.getResourceId(i, -1), false));
        }

        // The TypedArray is recycled once its ids are copied, so it must not be read after this
        // point.
        mMenuIcons.recycle();

        mAdapter = new MenuListAdapter(mMenuAgent.getContext(), mMenuItems);
        mMenuList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        mMenuLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the pane. Closing restores the menu button image and hides the mask.
                // Opening first hides the soft keyboard, then shows a transparent mask over the
                // content.
                if (mPaneLayout.isOpen()) {
                    mMenuLeftButton.setImageResource(R.drawable.menu_selector);
                    mPaneLayout.closePane();
                    mMaskLayout.setVisibility(View.GONE);

                } else {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mMenuLeftButton.setImageResource(R.drawable.liveview_menu_btn_stay);
                    mPaneLayout.openPane();
                    mMaskLayout.setBackgroundColor(mMenuAgent.getContext().getResources().getColor(R.color.transparent));
                    mMaskLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchContent(position);
            }
        });

        mPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {
                // Enabling the list on open and disabling it on close keeps item taps possible
                // only while the pane is open; the current fragment is told of each change.
                mMenuList.setEnabled(true);
                if (mSlidingChangeListener != null) {
                    mSlidingChangeListener.onChanged(true);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                mMenuList.setEnabled(false);
                if (mSlidingChangeListener != null) {
                    mSlidingChangeListener.onChanged(false);
                }
            }
        });

        mMaskLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returns true for every event, even when the pane is already closed, so touches
                // on the mask never reach the views beneath it.
                if (mPaneLayout.isOpen()) {
                    mPaneLayout.closePane();
                    mMaskLayout.setVisibility(View.GONE);
                    mMenuLeftButton.setImageResource(R.drawable.menu_selector);
                }
                return true;
            }
        });

        mUnreadCountListener = new ICloudMessageManager.OnUnreadMessageCountChangedListener() {

            @Override
            public void onUnreadMessageCountChanged() {
                // Each posted runnable reads the count again, so the badge shows the latest value
                // rather than one passed in with the callback.
                mHandle.post(new Runnable() {

                    @Override
                    public void run() {
                        setShowMessageView();
                    }
                });
            }
        };
        CloudMessageManager.getInstance().registerUnreadMessageCountChangedListener(mUnreadCountListener);

        // EZVIZ
        mLoginStatuslistener = new IEZVIZAccountBusiness.OnLoginStatusListener() {

            @Override
            public void onLoginStatusChange(IEZVIZAccountBusiness.LoginStatus status) {
                // A loading status is ignored, so the icon keeps its last state. The item at list
                // position 5 changes right away, and only the redraw is posted to the Handler's
                // thread.
                if (status != IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOADING) {
                    MenuItemData data = mMenuItems.get(5);
                    if (status == IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN) {
                        data.setIcon(R.drawable.menu_cloud);
                    } else if (status == IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGOUT) {
                        data.setIcon(R.drawable.menu_cloud_unlogin);
                    }
                    mHandle.post(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        
        EZVIZAccountBusiness.getInstance().registerLoginStatusListener(mLoginStatuslistener);

    }

    /**
     * Takes the listeners that setListeners put on the singletons off them again, when the
     * activity that holds this control is destroyed.
     */
    public void unregisterListeners() {
        CloudMessageManager.getInstance().unregisterUnreadMessageCountChangedListener(mUnreadCountListener);
        EZVIZAccountBusiness.getInstance().unregisterLoginStatusListener(mLoginStatuslistener);
    }

    // set new message count view updata
    private void setShowMessageView() {
        // A count of 0 hides the badge; any other count is set on it and the badge is shown.
        int count = CloudMessageManager.getInstance().getUnreadMessageCount();
        if (count == 0) {
            mShowMessageView.setVisibility(View.GONE);
        } else {
            mShowMessageView.setNum(count);
            mShowMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void switchToRealplayContent() {
        // Makes the switch to live view restart the fragment instead of running its normal visible
        // action.
        mIsNeedReStart = true;
        switchContent(BaseFragment.LIVEVIEW_FRAGMENT);
    }

    public void switchContent(int contentIndex) {
        // The order matters: the current index is saved as last before it is overwritten, so
        // switchContentTransaction sees the old content. For example, going from LIVEVIEW_FRAGMENT
        // to PLAYBACK_FRAGMENT sets last to LIVEVIEW_FRAGMENT and current to PLAYBACK_FRAGMENT.
        setLastIndex(getCurrentIndex());
        setCurrentIndex(contentIndex);
        updateMemuSelected(contentIndex);
        mAdapter.notifyDataSetChanged();

        // The pane is closed and the mask and button are reset even when the same entry is tapped
        // again.
        mPaneLayout.closePane();
        mMaskLayout.setVisibility(View.GONE);
        mMenuLeftButton.setImageResource(R.drawable.menu_selector);

        switchContentTransaction(contentIndex);
    }

    public void switchContentTransaction(int contentIndex) {
        // Nothing changes when the target equals the last index, so choosing the entry already
        // shown keeps its fragment as it is.
        if (getLastIndex() != contentIndex) {
            mTransaction = mFragmentManager.beginTransaction();
            // Leaving live view stops all its streams and marks it invisible, while the fragment
            // itself stays attached.
            if (getLastIndex() == BaseFragment.LIVEVIEW_FRAGMENT && mLiveViewFragment != null) {
                ((LiveViewFragment) mLiveViewFragment).stopAllLiveWithBG();
                ((LiveViewFragment) mLiveViewFragment).setLiveFragmentVisible(false);
            }

            // The previous non-live fragment is removed, not just hidden, so each visit to such an
            // entry builds a new instance. Leaving playback also clears its memory channel.
            if (mOldOtherFragment != null) {
                if (getLastIndex() == BaseFragment.PLAYBACK_FRAGMENT) {
                    PlaybackMemoryChannelManager.getInstance().clearMemoryChannel();
                }
                mTransaction.hide(mOldOtherFragment);
                mTransaction.remove(mOldOtherFragment);
            }
            if (BaseFragment.LIVEVIEW_FRAGMENT == contentIndex) {
                // Live view is added again only when it is null; otherwise the hidden instance is
                // shown.
                if (mLiveViewFragment == null) {
                    mLiveViewFragment = new LiveViewFragment();
                    mTransaction.add(R.id.content_layout, mLiveViewFragment, "liveview_fragment").commit();
                } else {
                    mTransaction.show(mLiveViewFragment).commit();
                }
                // With the restart flag the fragment is told to restart; without it, the fragment
                // runs its normal visible action.
                if (mIsNeedReStart) {
                    ((LiveViewFragment) mLiveViewFragment).setIsNeedReStart(true);
                } else {
                    ((LiveViewFragment) mLiveViewFragment).liveViewVisibleAction(true);
                }
                ((LiveViewFragment) mLiveViewFragment).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                ((LiveViewFragment) mLiveViewFragment).setLiveFragmentVisible(true);
                ((LiveViewFragment) mLiveViewFragment).setDispatchTouchEventListener();
                ((LiveViewFragment) mLiveViewFragment).setOnPlayListener();
                ((LiveViewFragment) mLiveViewFragment).setFragmentIndex(BaseFragment.LIVEVIEW_FRAGMENT);
                ((LiveViewFragment)mLiveViewFragment).setOnFinishListener(this);
                setOnSlidingChangeListener((BaseFragment) mLiveViewFragment);
            } else if (BaseFragment.PLAYBACK_FRAGMENT == contentIndex) {
                // Each non-live entry hides live view and adds a new fragment under the tag
                // other_fragment, which the constructor uses to find it after recreation.
                mNewOtherFragment = new PlaybackFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            } else if (BaseFragment.DEVICE_FRAGMENT == contentIndex) {
                mNewOtherFragment = new LocalDeviceListFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            } else if (ModuleConstant.CLOUDMESSAGE && BaseFragment.ALARM_FRAGMENT == contentIndex) {
                mNewOtherFragment = new AlarmFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            } else if (BaseFragment.PICTURE_FRAGMENT == contentIndex) {
                mNewOtherFragment = new PictureVideoFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            } else if (ModuleConstant.EZVIZ && BaseFragment.EZVIZ_FRAGMENT == contentIndex) {
                mNewOtherFragment = new EZVIZFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            } else if (BaseFragment.SYSTEM_FRAGMENT == contentIndex) {
                mNewOtherFragment = new LocalConfigFragment();
                mTransaction.hide(mLiveViewFragment).add(R.id.content_layout, mNewOtherFragment, "other_fragment").commit();
            }
            // This becomes null when live view was chosen, since no non-live fragment is shown
            // then.
            mOldOtherFragment = mNewOtherFragment;

            if (mNewOtherFragment != null) {
                ((BaseFragment) mNewOtherFragment).setOnFinishListener(this);
                setOnSlidingChangeListener((BaseFragment)mNewOtherFragment);
            }
            // The restart request is used up by this switch.
            mNewOtherFragment = null;

            mIsNeedReStart = false;
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    public int getLastIndex() {
        return mLastIndex;
    }

    public void setLastIndex(int lastIndex) {
        mLastIndex = lastIndex;
    }

    public FrameLayout getLeftMenuLayout() {
        return mLeftMenuLayout;
    }

    /**
     * Calls doExit on the non-live fragment first and then on the live view, skipping either one
     * when it is null.
     */
    public void exitFragments() {
        if (mOldOtherFragment != null) {
            ((BaseFragment) mOldOtherFragment).doExit();
        }
        if (mLiveViewFragment != null) {
            ((BaseFragment) mLiveViewFragment).doExit();
        }
    }

    /**
     * Replaces any earlier listener, so only one fragment hears pane changes at a time.
     */
    public void setOnSlidingChangeListener(OnSlidingChangeListener listener) {
        mSlidingChangeListener = listener;
    }

    // slide listener interface
    public interface OnSlidingChangeListener {
        /**
         * Receives true when the pane has opened and false when it has closed.
         */
        void onChanged(boolean isOpened);
    }

    public MyFrameLayout getContentLayout() {
        return mContentLayout;
    }

    @Override
    public void onFinish() {
        // Fragments reach this through setOnFinishListener; the agent decides how to finish.
        mMenuAgent.doFinish();
    }
}
