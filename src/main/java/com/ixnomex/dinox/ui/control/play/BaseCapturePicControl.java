/*
 * Takes a snapshot of the current play window: requestLiveShotPicture checks external storage,
 * then hands the invoker two capture commands, one built on the window's surface view and one
 * carrying the UI listener. When that listener reports success, the window's flash image is made
 * visible and slid by a 300 ms translate animation while a shutter sound plays. setListener must
 * run before a capture is requested, and mCtx, mCurWindow and mWindowGroup, which are not assigned
 * here, must be set before any of these paths run.
 */
package com.ixnomex.dinox.ui.control.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.base.loop.Invoker;
import com.ixnomex.dinox.base.loop.LoopCommand;
import com.ixnomex.dinox.business.createpicture.CaptureBGReceiver;
import com.ixnomex.dinox.business.createpicture.CaptureUIReceiver;
import com.ixnomex.dinox.ui.component.CustomSurfaceView;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.ShotPicTranslateAnimation;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class BaseCapturePicControl implements Animation.AnimationListener {


	protected Context mCtx;
	protected WindowGroup mWindowGroup;
	protected WindowStruct mCurWindow;
	private CaptureUIReceiver.OnCaptureListener mCaptureListener;
	private MediaPlayer mMediaPlayer = null;

	public void setListener(){
		mCaptureListener = new CaptureUIReceiver.OnCaptureListener(){

			@Override
			public void onCaptureSucess() {
				takePictureFlash(mCurWindow, mWindowGroup);
				takePictureSound();
			}
		};
	}

	protected void requestLiveShotPicture(boolean isLiveView){
		// A missing card and a card below the minimum free capacity each show a toast and return
		// without queuing anything.
		if (Utils.isSDCardViable()){
			if(Utils.getSDCardRemainSize()<LiveViewConstant.SDCARD_MINIMUM_CAPACITY){
				CustomToast.toastShow(mCtx,R.string.kExternalStoragyInsufficientSpace , Toast.LENGTH_SHORT);
				return;
			}
		}else{
			CustomToast.toastShow(mCtx, R.string.kExternalStoragyDisable, Toast.LENGTH_SHORT);
			return;
		}
		// Both commands go into one list, background capture first and the UI command second, and
		// are handed to the invoker in a single execute call.
		ArrayList<LoopCommand> loopCmdList = new ArrayList<LoopCommand>();
		CustomSurfaceView surfaceView = mCurWindow.getPlayViewItemContainer().getSurfaceView();
		CaptureBGReceiver captureBGRecv = new CaptureBGReceiver(surfaceView, isLiveView);
		LoopCommand captureBGLoopCmd = new LoopCommand(LoopCommand.CmdType.CAPTURE
				, false, captureBGRecv);
		// mCaptureListener is whatever setListener last built; without a prior setListener call
		// this receiver gets null.
		CaptureUIReceiver captureUIRecv = new CaptureUIReceiver(mCaptureListener);
		LoopCommand captureUILoopCmd = new LoopCommand(LoopCommand.CmdType.CAPTURE
				, true, captureUIRecv);
		loopCmdList.add(captureBGLoopCmd);
		loopCmdList.add(captureUILoopCmd);
		Invoker.getInstance().execute(loopCmdList);
	}

	private void takePictureFlash(WindowStruct window, WindowGroup windowGroup){
		window.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);

		ShotPicTranslateAnimation animationTranslate = new ShotPicTranslateAnimation(window.getPlayViewItemContainer().getFlashImageView()
				,windowGroup);
		animationTranslate.setDuration(300);
		window.getPlayViewItemContainer().getFlashImageView().startAnimation(animationTranslate);

	}

	private void takePictureSound(){
		try {
			// Each call releases the previous MediaPlayer and creates a new one, so a new
			// instance can never be playing and the reset branch does nothing.
			if (mMediaPlayer != null){
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			if (mMediaPlayer.isPlaying()){
				mMediaPlayer.reset();
			}
			// A raw resource is read through its descriptor with start offset and length because
			// it sits inside a larger file; the descriptor is closed once the player has its data
			// source.
			AssetFileDescriptor fileDescriptor = mCtx.getResources().openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
			fileDescriptor.close();
			  mMediaPlayer.prepare();
			  mMediaPlayer.start();
		} catch (IllegalStateException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mCurWindow.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
		mWindowGroup.invalidate();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the flash image when the animation ends and invalidates the group so the change is
		// redrawn.
		mCurWindow.getPlayViewItemContainer().getFlashImageView().setVisibility(View.INVISIBLE);
		mWindowGroup.invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
