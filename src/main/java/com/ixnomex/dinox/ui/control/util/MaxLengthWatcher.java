/*
 * Limits an EditText by the byte length of its text in the GB2312 encoding rather than by
 * character count. On each change it encodes the whole text. If the text fits, it becomes the
 * remembered last good value. If it is too long, the field is reset to that value and the cursor
 * is put back at the edit position, clamped to the text length.
 */
package com.ixnomex.dinox.ui.control.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class MaxLengthWatcher implements TextWatcher
{

    /**
     * Maximum allowed byte count. In GB2312 an ASCII letter takes one byte and a Chinese character
     * takes two, so a limit of 10 allows 10 letters or 5 Chinese characters.
     */
    private int mMaxLen = 1;

    /** Reference textview */
    private EditText mEditText = null;

    /**
     * Last text that fit within the limit, restored when an edit goes over it.
     */
    private String mOldText = "";

    private int mOldFoucs = 0;

    /**
     * Constructor
     * 
     * @param maxLen
     * @param tv
     */
    public MaxLengthWatcher(int maxLen, EditText tv)
    {
        mMaxLen = maxLen;
        mEditText = tv;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (null != mEditText)
        {
            String tempStr = mEditText.getText().toString();
            
            if (null == tempStr)
            {
                return;
            }
            
            byte[] byteArray;
            try
            {
                byteArray = tempStr.getBytes("GB2312");

                // Empty text clears the remembered value, so a later overflow restores an empty
                // field.
                if (null == byteArray || byteArray.length == 0)
                {
                    mOldText = "";
                    
                    return;
                }

                if (byteArray.length <= mMaxLen)
                {
                    mOldText = tempStr;
                }
                else
                {
                    // 已经超过mMaxLen个字母，进行拦截
                    mOldFoucs = start;

                    // setText fires this watcher again with the restored text, which fits, so that
                    // nested pass just stores it again.
                    mEditText.setText(mOldText);

                    if (mOldFoucs > mEditText.length())
                    {
                        mOldFoucs = mEditText.length();
                    }
                    // 重新设置光标位置到屏幕上可以设置的位置
                    mEditText.setSelection(mOldFoucs);

                }
            }
            catch (UnsupportedEncodingException e)
            {
                // If the encoding is missing, the change is only logged and no limit is applied.
                e.printStackTrace();
            }

        }
    }

}
