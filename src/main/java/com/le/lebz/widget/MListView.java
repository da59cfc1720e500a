/*
 * ListView that measures itself tall enough to show every row at once, so it never scrolls
 * internally.
 */
package com.le.lebz.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MListView  extends ListView {
	public MListView(Context context){
		super(context);
	}
	public MListView(Context context , AttributeSet attrs){
		super(context, attrs);
	}
	public MListView(Context context, AttributeSet attrs,
                     int defStyle){
		super(context, attrs, defStyle);
	}
	@TargetApi(21)
    public MListView(Context context, AttributeSet attrs,
                     int defStyle, int defResStyle){
		super(context, attrs, defStyle, defResStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, 
			int heightMeasureSpec){
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits a MeasureSpec keeps
		// below its 2 mode bits; AT_MOST with it lets ListView sum the heights of all rows.
		int expandSpec =
				MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
