/*
 * Bottom sheet with four text actions (report, ban, follow and cancel) that are all forwarded to
 * one callback. The layout is inflated and listeners are attached during construction, so
 * setBanText and setFollowText can relabel items as soon as the sheet exists.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.draretec.voice.voice.lib.R

class PersonHomeBottomSheet(context: Context): BottomSheetDialog(context) {

    private lateinit var person_home_more_report: TextView
    private lateinit var person_home_more_ban: TextView
    private lateinit var person_home_more_follow: TextView
    private lateinit var person_home_more_cancel: TextView

    private var mCallback: Callback? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_person_home_more,null)
        person_home_more_report = view.findViewById(R.id.person_home_more_report)
        person_home_more_ban = view.findViewById(R.id.person_home_more_ban)
        person_home_more_follow = view.findViewById(R.id.person_home_more_follow)
        person_home_more_cancel = view.findViewById(R.id.person_home_more_cancel)


        // All four items call the same onTVClick with their own view, so the receiver must tell
        // them apart by that view, for example by its id; no click dismisses the sheet by itself.
        person_home_more_report.setOnClickListener{
            mCallback?.onTVClick(person_home_more_report)
        }
        person_home_more_ban.setOnClickListener {
            mCallback?.onTVClick(person_home_more_ban)
        }
        person_home_more_cancel.setOnClickListener{
            mCallback?.onTVClick(person_home_more_cancel)
        }
        person_home_more_follow.setOnClickListener{
            mCallback?.onTVClick(person_home_more_follow)
        }

        setContentView(view)

        // A tap outside the content cancels the sheet.
        setCanceledOnTouchOutside(true)
    }


    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    interface Callback{
        fun onTVClick(view: View)
    }

    /**
     * Changes only the label; the click still reports the same view to the callback.
     */
    fun setBanText(title: String){
        person_home_more_ban.text = title
    }
    fun setFollowText(title: String){
        person_home_more_follow.text = title
    }
}
