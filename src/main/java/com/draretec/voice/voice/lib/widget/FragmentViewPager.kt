package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/** The gift panel's pager of gift pages (a plain ViewPager of fragments). */
class FragmentViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
