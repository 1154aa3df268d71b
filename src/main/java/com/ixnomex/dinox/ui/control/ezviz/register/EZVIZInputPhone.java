/*
 * Hosts the account-entry step. Depending on the language flag, it hands its widgets to either
 * EZVIZChinaRegister or EZVIZInterRegister, and that helper does the work. The activity exposes
 * its title view, an inflated root view and two IntentFromAToB overloads, which the helpers call
 * to open the next screen for a result. When that screen reports EZVIZ_RESULT_OK, the activity
 * returns the same result and finishes.
 */
package com.ixnomex.dinox.ui.control.ezviz.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

public class EZVIZInputPhone extends BaseActivity implements View.OnClickListener {

    private View mRootView;

    private EZVIZChinaRegister mChinaRegister = null;
    private EZVIZInterRegister mInterRegister = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ezviz_input_phone_nember);

        // findViews must precede initData, because the helper constructors call getRootView and
        // getTvTitle and need mRootView set.
        findViews();
        initData();
        setListener();

    }

    private void initData() {
        // Only one helper is created; the other field stays null for the life of the activity.
        if (ConfigurePreference.getInstance().getLastLanguageState()) {
            mChinaRegister = new EZVIZChinaRegister(this);
        } else {
            mInterRegister = new EZVIZInterRegister(this);
        }
    }

    private void setListener() {
        this.mLeftBtn.setOnClickListener(this);
    }

    private void findViews() {
        this.mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        this.mRightBtn.setVisibility(View.GONE);
        // A second, separate inflation of the content layout; it is not attached to the window.
        mRootView = LayoutInflater.from(this).inflate(R.layout.ezviz_input_phone_nember, null, false);
    }

    public TextView getTvTitle() {
        return mTitleTv;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_button:
                finish();
                break;
        }
    }

    /**
     * Two-extra overload; null keys are skipped and exceptions are printed and swallowed, as in
     * the three-extra form.
     */
    public void IntentFromAToB(Context context,
                               Class<?> targetClass, String transmitKey1,
                               String transmitValue1, String transmitKey2, String transmitValue2, int requestCode) {
        try {
            Intent intent = new Intent();
            if (transmitKey1 != null) {
                intent.putExtra(transmitKey1, transmitValue1);
            }
            if (transmitKey2 != null) {
                intent.putExtra(transmitKey2, transmitValue2);
            }

            intent.setClass(context, targetClass);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void IntentFromAToB(Context context,
                               Class<?> targetClass, String transmitKey1,
                               String transmitValue1, String transmitKey2, String transmitValue2,
                               String transmitKey3, String transmitValue3, int requestCode) {
        try {
            Intent intent = new Intent();
            if (transmitKey1 != null) {
                intent.putExtra(transmitKey1, transmitValue1);
            }
            if (transmitKey2 != null) {
                intent.putExtra(transmitKey2, transmitValue2);
            }
            if (transmitKey3 != null) {
                intent.putExtra(transmitKey3, transmitValue3);
            }
            intent.setClass(context, targetClass);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same propagation as in EZVIZInputCode, so a completed flow unwinds both screens.
        if (requestCode == EZVIZConstant.EZVIZ_REGISTER && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            setResult(EZVIZConstant.EZVIZ_RESULT_OK);
            finish();
        } else if (requestCode == EZVIZConstant.EZVIZ_FORFET_PWD && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            setResult(EZVIZConstant.EZVIZ_RESULT_OK);
            finish();
        }
    }
}
