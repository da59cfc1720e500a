/*
 * Wraps a Toast that shows a custom layout with one message, either for the standard long duration
 * or for a time the caller chooses. A timed display keeps re-showing the toast from a Handler loop
 * while a CountDownTimer runs. When the timer finishes, it cancels the toast and sets the canceled
 * flag that ends the loop.
 */
package com.le.lebz.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.le.lebz.R;

public class ToastView {
	private static final String TAG = "ToastView";
	private static final int TOAST_CENTER = 0;
	private static final int TOAST_TOP = 1;
	private static final int TOAST_BOTTOM = 2;
	private static final int TOAST_LEFT = 3;
	private static final int TOAST_RIGHT = 4;
	private int gravity;
	private String message;
	private Toast mToast;
	private int xOffset,yOffset;
	/**
	 * Bound to the Looper of the thread that creates this object, which is where the re-show loop
	 * runs.
	 */
	private Handler mHandler = new Handler();
	private TextView mTextView;
	private TimeCount timeCount;
	/**
	 * True while no timed display is running; it stops show(int) from starting a second loop.
	 */
	private boolean canceled = true;

	public ToastView(Context context,String message){

		this.message = message;
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastRoot = inflater.inflate(R.layout.lebz_toast_layout, null);
		mTextView = (TextView)toastRoot.findViewById(R.id.lebz_toast_msg);
		mTextView.setText(message);

		Log.i(TAG,"Toast start...");

		if (null == mToast) {
			mToast = new Toast(context);
			Log.i(TAG,"Toast create...");
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setView(toastRoot);
	}
	public void show( ){
		mToast.show();
		Log.i(TAG,"Toast show...");
	}
	public void show(int duration){

		// The duration is in milliseconds with a one-second tick. A call made while a timed
		// display runs builds a new timer but does not start it, so the running timer still ends
		// the display.
		timeCount = new TimeCount(duration,1000);
		Log.i(TAG,"Toast show...");
		if (canceled) {
			timeCount.start();
			canceled = false;
			showUntilCancel();
		}
	}
	private void hide(){
		if (mToast != null) {
			mToast.cancel();
		}
		canceled = true;
		Log.i(TAG,"Toast that customed duration hide...");
	}
	private void showUntilCancel(){
		if (canceled) {
			return;
		}else{
			mToast.show();
			// Re-posting every 1 ms keeps calling show until hide sets canceled, which holds the
			// toast on screen past its own duration.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG,"Toast showUntilCancel...");
					showUntilCancel();
				}
			}, 1);

		}
	}
	/**
	 * Ids 0 to 4 map to centre, top, bottom, left and right with zero offsets; any other id reuses
	 * the last stored gravity, which is 0 before any match.
	 */
	public void setGravity(int gravityId){
		if (gravityId == TOAST_CENTER) {
			gravity = Gravity.CENTER;
			xOffset = yOffset = 0;
		}else if(gravityId == TOAST_TOP){
			gravity = Gravity.TOP;
			xOffset = yOffset = 0;
		}else if(gravityId == TOAST_BOTTOM){
			gravity = Gravity.BOTTOM;
			xOffset = yOffset = 0;
		}else if(gravityId == TOAST_LEFT){
			gravity = Gravity.LEFT;
			xOffset = yOffset = 0;
		}else if(gravityId == TOAST_RIGHT){
			gravity = Gravity.RIGHT;
			xOffset = yOffset = 0;
		}
		mToast.setGravity(gravity, xOffset, yOffset);
	}
	private class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Sets the same message again each second; the tick changes nothing else.
			mTextView.setText(message);
		}

		@Override
		public void onFinish() {
			hide();
		}

	}

}
