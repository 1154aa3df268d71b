/*
 * Shows help pages bundled with the app in a WebView with JavaScript enabled. Both the title-bar
 * back button and the hardware Back key step back through page history before they close the
 * screen. The help page is loaded in onStart, so it loads again from the asset each time the
 * activity becomes visible.
 */
package com.ixnomex.dinox.ui.control.config;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity{

private WebView mHelpWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);
        
        // 标题栏
        mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        mRightBtn.setVisibility(View.INVISIBLE);
        mTitleTv.setText(R.string.kHelp);
        
        mHelpWebView = (WebView)findViewById(R.id.help_webview);
        mHelpWebView.getSettings().setJavaScriptEnabled(true);
        // Clicked links load into this same WebView, so they join its history, which the back
        // handling below uses.
        mHelpWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mHelpWebView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        //初始化加载本地图文说明
        mHelpWebView.loadUrl("file:///android_asset/help_en.html");
    }

    private void setListener(){
        // 返回
        mLeftBtn.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                if(mHelpWebView.canGoBack()){
                    mHelpWebView.goBack();
                }else{
                    finish();
                }
            }
        });
    }

    //重写回退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history to return to; otherwise the default
        // handling closes the activity, just as the title-bar button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && mHelpWebView.canGoBack()) {
            mHelpWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
