/*
 * Returns the default display's size in pixels, read through the WindowManager's DisplayMetrics.
 */
package com.le.lebz.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获取屏幕大小
 */
public class ScreenUtils {
	
	 /**
	  * The context must be non-null, since the window service is fetched from it.
	  */
	 public static int getHeight(Context context) {
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(dm);
		 return dm.heightPixels;
	}


	public static int getWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
