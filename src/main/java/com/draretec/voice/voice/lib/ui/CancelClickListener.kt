/*
 * One shared, stateless listener for the cancel button; its onClick acts on nothing itself.
 */
package com.draretec.voice.voice.lib.ui

import android.view.View

/**
 * The cancel button of the login prompt: the dialog cancels itself, which reaches its callback.
 */
object CancelClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
