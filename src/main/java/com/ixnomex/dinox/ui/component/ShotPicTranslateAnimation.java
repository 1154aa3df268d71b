/*
 * Animation that fades the flash image's background out and then hides the image.
 */
package com.ixnomex.dinox.ui.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 闪光的动画效果
 *
 */
public class ShotPicTranslateAnimation extends Animation {

  private ImageView mFlashImageView;
  private WindowGroup mLiveViewGroup;

  public ShotPicTranslateAnimation(ImageView image, WindowGroup liveViewGroup) {
    this.mFlashImageView = image;
    this.mLiveViewGroup = liveViewGroup;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    if (null != mFlashImageView) {
      Drawable ico = mFlashImageView.getBackground();

      // Alpha falls linearly from 255 to 0: at interpolatedTime 0.5 it is (int) 127.5 = 127.
      ico.setAlpha((int) (255 * (1 - interpolatedTime)));

      // Only the final frame, where interpolatedTime equals 1, removes the image from the layout
      // and redraws the window group.
      if (1 == interpolatedTime) {
        mFlashImageView.setVisibility(View.GONE);
        if (null != mLiveViewGroup) {
          mLiveViewGroup.invalidate();
        }
      }
    }
  }
}
