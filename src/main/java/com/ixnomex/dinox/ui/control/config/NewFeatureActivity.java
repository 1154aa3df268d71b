/*
 * Shows a feature guide in a ViewPager, with a page indicator that follows the selected page.
 * PageAdapter creates one GuideFragment per index, and each fragment picks its text and image from
 * that index. Only the last page shows a skip button, wired to a static listener set in
 * setListener. The listener finishes this activity, and first starts RootActivity if the launching
 * intent set IS_FROM_LOADING_ACTIVITY. The activity registers with CActivityManager on create and
 * removes itself on destroy.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.ui.component.PageIndicatorsView;
import com.ixnomex.dinox.ui.control.main.RootActivity;

public class NewFeatureActivity extends FragmentActivity {
    /**
     * Sets both the adapter's page count and the indicator's dot count. GuideFragment has content
     * for indices 0 to 2 and treats 2 as the last page.
     */
    private static final int PAGE_COUNT = 3;
    private static final String INDEX_KEY = "INDEX";
    /**
     * Static so the static nested GuideFragment can use it without an activity reference;
     * setListener assigns it again on every onCreate.
     */
    private static View.OnClickListener mClickListener;
    
    private PageAdapter mPageAdapter;
    private ViewPager mViewPager;
    private PageIndicatorsView mPageIndicator;
    private boolean isFromLoadingActivity = false;
    /**
     * 新功能引导页面
     * 从LoadingActivity进入时, 退出本页面后启动RootActivity
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires for it to
        // take effect.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_feature_activity);        
        
        Intent i = getIntent();
        if (i != null)
        {
            // Defaults to false when the extra is absent, as when AboutActivity opens the guide,
            // so finishing just returns to the previous screen.
            isFromLoadingActivity = i.getBooleanExtra("IS_FROM_LOADING_ACTIVITY", false);
        }
        
        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mPageAdapter);
        
        mPageIndicator = (PageIndicatorsView)findViewById(R.id.page_indicator);
        mPageIndicator.setItemCount(PAGE_COUNT);
        // The indicator starts at the pager's current item, which is 0 right after the adapter is
        // set.
        mPageIndicator.setSelectIndex(mViewPager.getCurrentItem());
        
        setListener();
        // Registered here and removed in onDestroy, so CActivityManager holds this activity only
        // while it is alive.
        CActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CActivityManager.getInstance().removeActivity(this);
    }

    private void setListener(){
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Only a completed page selection moves the indicator; partial scrolls leave it
                // alone.
                mPageIndicator.setSelectIndex(position);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        mClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //如果是从LoadingActivity跳转过来的，启动RootActivity
                if (isFromLoadingActivity)
                {
                    Intent i = new Intent();
                    i.setClass(NewFeatureActivity.this, RootActivity.class);
                    startActivity(i);
                }
                
                //关闭当前NewFeatureActivity
                finish();                
            }
        };
    }
    
    public static class GuideFragment extends Fragment{
        private int mPageIndex;
        public static GuideFragment getInstance(int pageIndex){
            GuideFragment guide = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt(INDEX_KEY, pageIndex);
            guide.setArguments(args);
            return guide;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The index comes from the arguments set in getInstance, or 0 when there are none,
            // which shows the first page.
            mPageIndex = (getArguments() != null)?getArguments().getInt(INDEX_KEY):0;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.new_feature_page_content_layout, container, false);
                        
            TextView mainTextView = (TextView)v.findViewById(R.id.newfeature_main_textview);
            TextView subTextView = (TextView)v.findViewById(R.id.newfeature_sub_textview);
            ImageView centerImage = (ImageView)v.findViewById(R.id.newfeature_center_imageview);
            Button skipButton = (Button)v.findViewById(R.id.newfeature_skip_button);
            
            // Index 2 is the last of the three pages. Earlier pages keep the button INVISIBLE, so
            // it still takes its space in the layout.
            if (mPageIndex != 2){
                skipButton.setVisibility(View.INVISIBLE);
            }
            else{
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(mClickListener);
            }
            
            switch (mPageIndex) {
                case 0:
                    mainTextView.setText(R.string.kIntroduction2MaxLiveCameraCount);
                    subTextView.setText(R.string.kIntroduction2AllUnderControl);
                    centerImage.setImageResource(R.drawable.guide_picture_2);
                    break;
                case 1:
                    mainTextView.setText(R.string.kIntroduction3Landscape);
                    subTextView.setText(R.string.kIntroduction3LandscapeBetter);
                    centerImage.setImageResource(R.drawable.guide_picture_3);
                    break;
                case 2:
                    mainTextView.setText(R.string.kIntroduction4SupportScanAdd);
                    subTextView.setText(R.string.kIntroduction4ScanAndAdd);
                    centerImage.setImageResource(R.drawable.guide_picture_4);
                    break;

                // An index outside 0 to 2 keeps the layout's default text and image.
                default:
                    break;
            }
            
            return v;
        }
        
    }
    
    /**
     * Each index gets a new GuideFragment that carries only its page number; the fragment chooses
     * its content later, in onCreateView.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm){
            super(fm);
        }
        
        @Override
        public Fragment getItem(int index) {
            return GuideFragment.getInstance(index);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
