/*
 * Builds the local settings menu, a portrait-only fragment. Each row opens a separate settings
 * activity, using the hosting main activity as context. onCreateView inflates the layout, binds
 * the row views in findViews, hides the help row and its divider when the help flag is off, then
 * adds one click listener per row in setListeners.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.ui.control.main.BaseFragment;

public class LocalConfigFragment extends BaseFragment {

    private final String TAG = "LocalConfigFragment";
    private LinearLayout mPasswordConfigLayout;
    private LinearLayout mDataStatisticsLayout;
    private LinearLayout mWiFiQRGenrateLayout;
    private LinearLayout mHelpLayout;
    private LinearLayout mAboutLayout;
    private View mHelpDividerLine;	//帮助分隔线
    /**
     * Factory used in place of the constructor; it passes no arguments, so each instance starts
     * with only unset view fields.
     */
    public static LocalConfigFragment newInstance()  {
        return new LocalConfigFragment();
    }

    /**
     * A public no-argument constructor is needed because Android recreates fragments through it,
     * for example after a configuration change.
     */
    public LocalConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Every time the view is created, the base class is told to lock portrait and to record
        // SYSTEM_FRAGMENT as this fragment's index.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setFragmentIndex(BaseFragment.SYSTEM_FRAGMENT);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.localconfig_fragment, container, false);
        
        findViews(rootView);
        // findViews must run first. With the flag off, the row and its divider are both set to
        // GONE, so no stray divider is left.
        if (!ModuleConstant.SYSTEMCONFIG_HELP)
        {
        	mHelpLayout.setVisibility(View.GONE);
        	mHelpDividerLine.setVisibility(View.GONE);
        }
        // The help row gets a listener even when hidden, but a GONE view cannot be tapped.
        setListeners();

        return rootView;
    }

    /**
     * Does nothing here; the fragment keeps only view references, which need no teardown on exit.
     */
    @Override
    public void doExit() {

    }
    
    private void findViews(View rootView){
        mPasswordConfigLayout = (LinearLayout)rootView.findViewById(R.id.password_config_layout);
        mDataStatisticsLayout = (LinearLayout)rootView.findViewById(R.id.data_statistics_layout);
        mWiFiQRGenrateLayout = (LinearLayout)rootView.findViewById(R.id.wifi_qr_generate_layout);
        mHelpLayout = (LinearLayout)rootView.findViewById(R.id.help_layout);
        mAboutLayout = (LinearLayout)rootView.findViewById(R.id.about_layout);
        mHelpDividerLine = (View)rootView.findViewById(R.id.local_config_help_divider_line);
    }
    
    private void setListeners(){
        //密码设置
        mPasswordConfigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Each row uses getMainActivity() as the context for an explicit-class intent, not
                // the fragment itself.
                i.setClass(getMainActivity(), PasswordConfigActivity.class);
                startActivity(i);
            }
        });
        
        //数据流量统计
        mDataStatisticsLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getMainActivity(), DataStatisticsActivity.class);
                startActivity(i);
            }
        });
        
        //WiFi二维码生成
        mWiFiQRGenrateLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getMainActivity(), WiFiQRGenrateActivity.class);
                startActivity(i);
            }
        });
        
        //帮助
        mHelpLayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getMainActivity(), HelpActivity.class);
                startActivity(i);
            }
        });
        
        //关于        
        mAboutLayout.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getMainActivity(), AboutActivity.class);
                startActivity(i);
            }
        });
    }
}
