/*
 * Shows one photo in a dialog that fills the screen width, with a delete button that reports the
 * photo's index to a callback set by the caller. The views are inflated and wired in the
 * constructor, so setPhotoImage and setCallback can be called before show. onCreate then removes
 * the window's padding and background. Tapping the photo area closes the dialog, while a delete
 * tap does not close it and leaves that to the callback.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.mine.R

class FullScreenPhotoDialog(context: Context,val index: Int) : AppCompatDialog(context) {
    private lateinit var photoLayout: RelativeLayout
    private lateinit var deleteImage: ImageView
    private lateinit var photoImage: ImageView
    private var callback: Callback? = null

    init {
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }


    private fun initView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_edit_person_home_photo, null)
        photoImage = contentView.findViewById(R.id.dialog_iv_photo)
        deleteImage = contentView.findViewById(R.id.dialog_iv_delete)
        photoLayout = contentView.findViewById(R.id.dialog_rl_photo)
        photoLayout.setOnClickListener { dismiss() }
        deleteImage.setOnClickListener {
            // With no callback set, the tap does nothing; index is passed on exactly as given to
            // the constructor.
            callback?.onDeleteClick(index)
        }
        setContentView(contentView)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setPhotoImage(photoPath: String) {
        ImageLoader.showRoundedCornerImg(photoPath,photoImage, 3)
    }

    interface Callback {
        fun onDeleteClick(index: Int)
    }
}
