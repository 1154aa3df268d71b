/*
 * Shows mobile and Wi-Fi data usage for today, this month and in total. Every figure is read from
 * the TrafficStatisticsBusiness singleton and formatted by its convertTrafficDataToStr. onCreate
 * finds the views, fills them through updateComponentsContent, then attaches listeners. The clear
 * action asks for confirmation, clears the stored data, then calls updateComponentsContent again
 * so the figures and the clear control's enabled state are refreshed.
 */
package com.ixnomex.dinox.ui.control.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.business.trafficStatistics.TrafficStatisticsBusiness;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

/**
 * 数据流量统计页面
 */
public class DataStatisticsActivity extends BaseActivity {
    /**
     * The Wi-Fi section title is set in code from this constant, not from the layout.
     */
    private final String TITLE_WIFI = "Wi-Fi";
    private TextView mMobileTodayFlowTextView;
    private TextView mMobileMonthFlowTextView;
    private TextView mMobileHistoryFlowTextView;
    
    private TextView mWiFiTitle;
    private TextView mWifiTodayFlowTextView;
    private TextView mWifiMonthFlowTextView;
    private TextView mWifiHistoryFlowTextView;
    private RelativeLayout mClearDataLayout;
    private TextView mClearDataTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_statistics_layout);
        // findViews must run first, because updateComponentsContent writes into every TextView
        // field that findViews assigns.
        findViews();
        updateComponentsContent();
        setListener();
    }

    private void findViews(){
        // 标题栏
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        mRightBtn.setVisibility(View.INVISIBLE);
        mTitleTv.setText(R.string.kTrafficStatistics);
        
        //移动网络流量数据统计
        mMobileTodayFlowTextView = (TextView)findViewById(R.id.network_today_flow_textview);
        mMobileMonthFlowTextView = (TextView)findViewById(R.id.network_month_flow_textview);
        mMobileHistoryFlowTextView = (TextView)findViewById(R.id.network_history_flow_textview);
        
        //Wi-Fi流量数据统计
        mWiFiTitle = (TextView)findViewById(R.id.wifi_title_textview);
        mWiFiTitle.setText(TITLE_WIFI);
        mWifiTodayFlowTextView = (TextView)findViewById(R.id.wifi_today_flow_textview);
        mWifiMonthFlowTextView = (TextView)findViewById(R.id.wifi_month_flow_textview);
        mWifiHistoryFlowTextView = (TextView)findViewById(R.id.wifi_history_flow_textview);
        
        //清除数据
        mClearDataLayout = (RelativeLayout)findViewById(R.id.clear_data_layout);
        mClearDataTextView = (TextView)findViewById(R.id.clear_data_textview);
    }

    private void setListener(){
        // 返回
        mLeftBtn.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                finish();
            }
        });        

        // The click listener is on the text view, but the enclosing layout and the text view are
        // enabled and disabled together in updateComponentsContent.
        mClearDataTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DataStatisticsActivity.this);
                builder.setTitle(DataStatisticsActivity.this.getResources().getString(R.string.kPrompt));
                // The prompt is the localized clean-data text with a question mark added.
                builder.setMessage(new StringBuilder(DataStatisticsActivity.this.getResources().getString(R.string.kCleanTrafficData)).append("?").toString());
                builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Data is cleared and the screen refreshed only on confirm; Cancel has a
                        // null listener, so it just dismisses the dialog.
                        TrafficStatisticsBusiness.getInstance().clearData();                        
                        // Reads all six values again, so the screen shows what clearData left, and
                        // decides again whether clearing is allowed.
                        updateComponentsContent();
                    }
                });
                builder.setNegativeButton(R.string.kCancel, null);
                builder.create();
                builder.show();
            }
        });
    }
    /**
     * 更新页面控件内容
     */
    private void updateComponentsContent(){
        // Nothing is cached in this activity: each getter is called on the singleton at refresh
        // time, so the view shows the business object's current counts.
        TrafficStatisticsBusiness trafficStatisticsBusiness = TrafficStatisticsBusiness.getInstance();
        mMobileTodayFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getMobileTodayTraffic()));
        mMobileMonthFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getMobileMonthTraffic()));
        mMobileHistoryFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getMobileTotalTraffic()));
        
        mWifiTodayFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getWifiTodayTraffic()));
        mWifiMonthFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getWifiMonthTraffic()));
        mWifiHistoryFlowTextView.setText(trafficStatisticsBusiness.convertTrafficDataToStr(trafficStatisticsBusiness.getWifiTotalTraffic()));
        // Only the two total counters decide this; today and month values are not checked. For
        // example, a mobile total of 0 and a Wi-Fi total of 1024 keeps clearing enabled.
        if (trafficStatisticsBusiness.getMobileTotalTraffic() == 0 && trafficStatisticsBusiness.getWifiTotalTraffic() == 0){
            mClearDataLayout.setEnabled(false);
            mClearDataTextView.setEnabled(false);
        }else{
            mClearDataLayout.setEnabled(true);
            mClearDataTextView.setEnabled(true);
        }
    }
}
