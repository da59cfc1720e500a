/*
 * Bottom sheet dialog that offers camera, video, photo and cancel entries from layout_icon_select,
 * and sends every tap to a single Callback. The constructor inflates the layout and binds the
 * listeners. Each listener reads mCallback only when it is clicked, so setCallback can be called
 * later, and taps made before it is set are ignored. The video row's container is shown or hidden
 * by hasVideo once the dialog is attached to a window.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draretec.voice.baselib.R

class IconSelectBottomSheet(context: Context, val hasVideo: Boolean = false) : BottomSheetDialog(context) {

    private lateinit var mCamera: TextView
    private lateinit var mVideo: TextView
    private lateinit var mPhoto: TextView
    private lateinit var mCancel: TextView

    private var mCallback: Callback? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_icon_select, null)
        mCamera = view.findViewById(R.id.icon_select_camera)
        mVideo = view.findViewById(R.id.icon_select_video)
        mPhoto = view.findViewById(R.id.icon_select_photo)
        mCancel = view.findViewById(R.id.icon_select_cancel)

        // All four entries, cancel included, call the same onTVClick, so the receiver tells them
        // apart by the view passed in. None of these listeners dismisses the sheet.
        mVideo.setOnClickListener { mCallback?.onTVClick(mVideo) }
        mCamera.setOnClickListener { mCallback?.onTVClick(mCamera) }
        mPhoto.setOnClickListener { mCallback?.onTVClick(mPhoto) }
        mCancel.setOnClickListener { mCallback?.onTVClick(mCancel) }


        setContentView(view)
        // Closing the sheet by touching outside does not reach the callback.
        setCanceledOnTouchOutside(true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every attach, so visibility follows hasVideo each time the dialog is shown.
        // The !! throws if the layout has no item_video_container.
        val v = findViewById<LinearLayout>(R.id.item_video_container)!!
        v.visibility = if(hasVideo) View.VISIBLE else View.GONE
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    interface Callback {
        fun onTVClick(view: View)
    }
}
