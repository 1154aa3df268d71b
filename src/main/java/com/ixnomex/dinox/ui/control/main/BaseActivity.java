/*
 * Gives every subclass a shared frame: base_activity supplies a title bar with a center title and
 * left and right buttons, and the subclass layout goes inside the base_content frame. onCreate
 * locks portrait for all but BaseChannelActivity subclasses and registers the activity with
 * CActivityManager until onDestroy removes it.
 */
package com.ixnomex.dinox.ui.control.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.ui.control.channel.BaseChannelActivity;

public class BaseActivity extends Activity {

    protected RelativeLayout mRootview;
    protected ViewGroup mTitleBarLayout;
    protected FrameLayout mContentView;
    protected Button mLeftBtn;
    protected Button mRightBtn;
    protected TextView mTitleTv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because the overrides below need mContentView, which exists only
        // after this layout is set; subclasses must call super.onCreate before their own
        // setContentView.
        super.setContentView(R.layout.base_activity);
        if (!(this instanceof BaseChannelActivity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mRootview = (RelativeLayout) findViewById(R.id.rootview);
        mTitleBarLayout = (ViewGroup) findViewById(R.id.base_titlebar);
        mContentView = (FrameLayout) findViewById(R.id.base_content);

        mTitleTv = (TextView) findViewById(R.id.base_center_title);

        mLeftBtn = (Button) findViewById(R.id.base_left_button);
        mRightBtn = (Button) findViewById(R.id.base_right_button);

        CActivityManager.getInstance().addActivity(this);

    }

    protected void onDestroy() {
        super.onDestroy();
        CActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the earlier content instead of stacking on it.
        mContentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentView, true);
    }

    @Override
    public void setContentView(View v) {
        mContentView.removeAllViews();
        mContentView.addView(v);
    }

}
