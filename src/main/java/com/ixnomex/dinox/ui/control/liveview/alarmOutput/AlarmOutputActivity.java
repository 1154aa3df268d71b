/*
 * Shows the alarm output switches of one local device over the live view and sends each switch
 * change to that device. onCreate reads the device database id from the intent and loads that
 * device's outputs. It passes them to an AlarmOutputListAdapter along with a listener that sends
 * the set request, then redraws or rolls back. The MenuControl mask is shown in onStart and hidden
 * in doExit, which also sets the result code and finishes. finish, onPause and clicks on the top
 * or right area all end there.
 */
package com.ixnomex.dinox.ui.control.liveview.alarmOutput;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.localdevice.OutputAlarmBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.LocalDevice.OutputAlarmConfig;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.liveview.alarmOutput.AlarmOutputListAdapter.OutputSwitchChanged;
import com.ixnomex.dinox.ui.control.main.MenuControl;

import java.util.ArrayList;

public class AlarmOutputActivity extends Activity {
    /**
     * Starts empty, so the list shows no rows when the id extra is missing or no device matches
     * it.
     */
    private ArrayList<OutputAlarmConfig> mOutputAlarmConfigs = new ArrayList<OutputAlarmConfig>();
    private ListView mAlarmOutputList;
    private LocalDevice mLocalDevice;
    private AlarmOutputListAdapter mAdapter;
    private OutputSwitchChanged mlistener;
    private RelativeLayout mTopLayout;
    private View mRightLayout;
    private View mMainLayout = null;
    private LinearLayout mAlarmOutputLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_output_frame);
        mMainLayout = findViewById(R.id.main_layout);
        mAlarmOutputLayout = (LinearLayout) findViewById(R.id.alarm_output_layout);
        // initLayoutParams reads mMainLayout and mAlarmOutputLayout, so it must follow their
        // lookups.
        initLayoutParams();
        mAlarmOutputList = (ListView) findViewById(R.id.alarm_output_listview);
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mRightLayout = findViewById(R.id.right_layout);
        
        long deviceID = getIntent().getLongExtra("device_db_id", -1);
        if (deviceID > -1) {
            mLocalDevice = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(deviceID);
            if (mLocalDevice != null) {
                mOutputAlarmConfigs = mLocalDevice.getOutPutAlarmList();
            }
        }
        
        // initListeners must run before updateListData, because the adapter is built with
        // mlistener and would otherwise receive null.
        initListeners();
        updateListData();
        CActivityManager.getInstance().addActivity(this);
    }
    

    @Override
    protected void onStart() {
    	// mMaskLayout is a static field shared with MenuControl; it is dimmed here and hidden
    	// again in doExit.
    	MenuControl.mMaskLayout.setBackgroundColor(getResources().getColor(R.color.mask_bg));
    	MenuControl.mMaskLayout.setVisibility(View.VISIBLE);
    	super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CActivityManager.getInstance().removeActivity(AlarmOutputActivity.this);
    }

    private void initListeners() {
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mlistener = new OutputSwitchChanged() {
            @Override
            public void onSwitchChanged(OutputAlarmConfig config) {
                // When this runs, the adapter has already flipped config, so the request carries
                // the new state.
                boolean isSucess = OutputAlarmBusiness.getInstance().requestToSetOutPutAlarm(mLocalDevice, config);
                // On failure, config is flipped back when its alarm number is found in the list.
                // The toast then shows the text of the last recorded error.
                if(!isSucess){
                    for(OutputAlarmConfig listedConfig : mOutputAlarmConfigs){
                        if(listedConfig.getAlarmNumber() == config.getAlarmNumber()){
                            config.setAlarmOpen(!config.isAlarmOpen());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    CustomToast.toastShow(AlarmOutputActivity.this, ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), 0);
                } else{
                	// Success redraws the list as well.
                	mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void initLayoutParams(){
        LayoutParams params = mMainLayout.getLayoutParams();
        LayoutParams params2 = mAlarmOutputLayout.getLayoutParams();
        // In landscape the window goes fullscreen, the panel's width is set to the display height,
        // and the list layout gets that same height. In portrait the panel fills its parent and
        // the list height comes from a dimension resource.
        if(CustomApplication.getInstance().getScreenInitControl().isLandScape()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
            params.width = getResources().getDisplayMetrics().heightPixels;
            params.height = LayoutParams.MATCH_PARENT;
            params2.height = params.width;
        } else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params2.height = (int)getResources().getDimension(R.dimen.alarm_output_layout_height);
        }
        mMainLayout.setLayoutParams(params);
    }
    
    private void updateListData() {
        mAdapter = new AlarmOutputListAdapter(this, mOutputAlarmConfigs, mlistener);
        mAlarmOutputList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the sizes for the new orientation, since an activity that handles this
        // callback is not recreated.
        initLayoutParams();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // The transition is chosen after doExit has requested finishing, and it matches the one
        // AlarmOutputControl uses when it opens this screen.
        doExit();
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as leaving the app, also finishes this screen and hides the mask.
        doExit();
    }
    
    private void doExit(){
    	MenuControl.mMaskLayout.setVisibility(View.GONE);
        // The result code pairs with ALARM_OUTPUT_REQUEST_CODE used when launching. super.finish
        // here is Activity.finish, so doExit does not re-enter the overridden finish.
        setResult(LiveViewConstant.ALARM_OUTPUT_RESULT_CODE);
        super.finish();
    }

}
