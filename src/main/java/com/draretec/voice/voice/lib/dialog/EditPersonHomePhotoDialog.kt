/*
 * A dialog shows one photo with a delete icon. The content view is inflated and set when the
 * dialog is constructed, so setPhotoImage works before the dialog is shown. onCreate widens the
 * window to the full screen width and makes its decor transparent. Tapping the photo container
 * closes the dialog. Tapping delete passes the icon view to the callback and leaves the dialog
 * open.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.voice.lib.R

/**
 * Function:编辑个人主页照片dialog
 * 点击弹出此dialog
 */
class EditPersonHomePhotoDialog(context: Context) : AppCompatDialog(context) {
    private var mCallback: Callback? = null
    private lateinit var dialog_iv_photo: ImageView
    private lateinit var dialog_iv_delete: ImageView
    private lateinit var dialog_rl_photo: RelativeLayout

    /**
     * The views must exist at construction because setPhotoImage writes to them directly.
     */
    init {
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // The default decor padding is removed, otherwise the MATCH_PARENT width would stop short
        // of the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.setAttributes(lp)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun initView(){
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_edit_person_home_photo,null)
        contentView.let {
            dialog_iv_photo = it.findViewById(R.id.dialog_iv_photo)
            dialog_iv_delete = it.findViewById(R.id.dialog_iv_delete)
            dialog_rl_photo = it.findViewById(R.id.dialog_rl_photo)
        }
        // Tapping the container, rather than the delete icon, closes the dialog.
        dialog_rl_photo.setOnClickListener {
            dismiss()
        }
        dialog_iv_delete.setOnClickListener{
            // Nothing happens here if no callback has been set, and the dialog does not close
            // itself.
            mCallback?.onDeleteClick(dialog_iv_delete)
        }
        contentView?.let { setContentView(it) }
    }

    interface Callback{
        fun onDeleteClick(view : View)
    }

    fun setCallback(callback : Callback){
        this.mCallback = callback
    }

    fun setPhotoImage(photoPath : String){
        // The third argument is passed through to ImgLoader as is.
        ImageLoader.showCircleOrRoundedImg(photoPath,dialog_iv_photo,3)
    }
}
