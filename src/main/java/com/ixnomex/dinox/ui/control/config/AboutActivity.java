/*
 * Shows the About screen: the app name from the application's info control, a fixed version
 * string, and two links. One link opens the new-feature guide and the other composes a feedback
 * email. onCreate must call findView before the feature check and setListener, because both use
 * the TextView fields that findView fills. When the feedback flag is off, both links are hidden
 * but still get listeners.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    private TextView mAboutAppName;
    private TextView mAboutVersionText;
    private TextView mNewFeatureTextView;
    private TextView mFeedbackTextView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_layout);
        
        findView();
        // This one feedback flag hides the new-feature link as well as the feedback link.
        if (!ModuleConstant.SYSTEMCONFIG_FEEDBACK)
        {
        	mFeedbackTextView.setVisibility(View.GONE);
        	mNewFeatureTextView.setVisibility(View.GONE);
        }
        setListener();
    }
    
    /**
     * 查找控件
     */
    private void findView(){
        //标题栏
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        // The right button is made INVISIBLE, not GONE, so it still takes its space in the title
        // bar.
        mRightBtn.setVisibility(View.INVISIBLE);
        mTitleTv.setText(R.string.kAbout);
        
        //关于信息          
        mAboutAppName = (TextView) findViewById(R.id.about_app_name);
        String sAppName = CustomApplication.getInstance().getAppInfoControl().getAppName();
        mAboutAppName.setText(sAppName);

        mAboutVersionText = (TextView) findViewById(R.id.about_version_text);
        String sAboutVerisonText = String.format("Version %s(Build%s)", "4.0.0", "20150915");
        mAboutVersionText.setText(sAboutVerisonText);
        
        mNewFeatureTextView = (TextView)findViewById(R.id.about_newfeature_textview);
        mFeedbackTextView = (TextView)findViewById(R.id.about_feedback_textview);
    }
    
    private void setListener(){
        // 返回
        mLeftBtn.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mNewFeatureTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The intent carries no IS_FROM_LOADING_ACTIVITY extra, so the guide's skip button
                // just finishes it and returns here.
                Intent i = new Intent(AboutActivity.this, NewFeatureActivity.class);
                startActivity(i);
            }
        });
        
        mFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 收件人邮箱
                String address = "support@feedback.example";
                // 邮件主题
                String subject = String.format("%1$s%2$s", CustomApplication.getInstance().getAppInfoControl().getAppName(), AboutActivity.this.getString(R.string.kMailFeedback));
                // 邮件内容
                String body = "";
                // Builds a mailto URI with subject and body as query parameters. The subject reads
                // "(Android)", then the app name, then the localized feedback text; the body is
                // empty.
                String content = "mailto:" + address + "?subject=(Android)" + subject + "&body="
                        + body;
                // 系统邮件的动作为 android.content.Intent.ACTION_SENDTO
                Intent returnIt = new Intent(Intent.ACTION_SENDTO);
                // 设置邮件数据
                returnIt.setData(Uri.parse(content));
                // The localized feedback string is also the chooser title, the dialog where the
                // user picks a mail app for ACTION_SENDTO.
                String chooserTitle = AboutActivity.this.getString(R.string.kMailFeedback);
                // 调用系统的邮件系统
                startActivity(Intent.createChooser(returnIt, chooserTitle));
            }
        });
    }

}
