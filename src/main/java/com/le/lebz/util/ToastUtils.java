/*
 * Shows messages with the custom ToastView. The overloads without a context use
 * LbzApi.mApplicationContext, and showToast moves the call to the UI thread when needed.
 */
package com.le.lebz.util;

import android.app.Activity;
import android.content.Context;

import com.le.lebz.api.LbzApi;
import com.le.lebz.widget.ToastView;

/**
 * TOAST的工具类
 */
public class ToastUtils {
	private ToastUtils() {/*Avoid Be Instantiated*/}

	/**
	 * Relies on LbzApi.mApplicationContext being set; a null context fails here.
	 */
	public static void show(final String message) {
		new ToastView(LbzApi.mApplicationContext, message).show();
	}

	public static void show(final int message) {
		// The int is a string resource id, resolved through the application context.
		new ToastView(LbzApi.mApplicationContext, LbzApi.mApplicationContext.getString(message)).show();
	}

	public static void show(final Context context, final int messageResId) {
		new ToastView(context, context.getString(messageResId)).show();
	}

	public static void show(Context context, String message) {
		new ToastView(context, message).show();
	}

	public static void show(final Context context, final String message, final int duration) {
		new ToastView(context, message).show(duration);
	}

	public static void show(final Context context, final String message, final int duration, final int gravity) {
		ToastView toastView = new ToastView(context, message);
		// Gravity must be set before show for it to take effect on this toast.
		toastView.setGravity(gravity);
		toastView.show(duration);
	}

	public static void showToast(final Activity context, final String msg) {
		String threadName = Thread.currentThread().getName();
		// The UI thread is detected by its name "main"; any other thread posts the toast to the
		// activity's UI thread.
		if ("main".equals(threadName)) {
			ToastView toastView = new ToastView(context, msg);
			toastView.show();
		} else {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastView toastView = new ToastView(context, msg);
					toastView.show();
				}
			});
		}
	}
}
