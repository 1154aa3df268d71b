/*
 * Image view used as a two-state check box: its status is YES or NO, each status has its own
 * background drawable, and it starts as NO when constructed.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnomex.dinox.R;

public class ScanRusultCheckBox extends ImageView {

  public final static int YES = 0;
  public final static int NO = 1;

  private int mStatus = NO;

  public ScanRusultCheckBox(Context context) {
    this(context, null);
  }

  public ScanRusultCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.customCheckBoxStyle);
  }

  public ScanRusultCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    // Applying the initial status here gives the view its unchecked background before any call to
    // setCheckBoxType.
    setBackGroundType(mStatus);
  }

  /**
   * Sets the type value and the matching background
   */
  private void setBackGroundType(int buttonType) {
    switch (buttonType) {
      case YES:
        mStatus = YES;
        this.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
        break;

      case NO:
        mStatus = NO;
        this.setBackgroundResource(R.drawable.list_checkbox_btn);
        break;

      // Any value besides YES and NO is stored as NO, so setCheckBoxType(5) makes getCheckBoxType
      // return NO.
      default:
        mStatus = NO;
        this.setBackgroundResource(R.drawable.list_checkbox_btn);
        break;
    }
  }

  /**
   * Get the type value
   */
  public int getCheckBoxType() {
    return mStatus;
  }

  /***
   * Set the type value
   */
  public void setCheckBoxType(int buttonType) {
    setBackGroundType(buttonType);
  }
}
