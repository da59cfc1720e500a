package com.draretec.voice.input.lib

import android.content.Context
import android.util.AttributeSet
import com.vanniktech.emoji.EmojiTextView

/**
 * A TextView that shows emoji in the app's (iOS) emoji set.
 */
class SyEmojiTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EmojiTextView(context, attrs)
