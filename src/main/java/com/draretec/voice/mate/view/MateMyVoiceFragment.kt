/*
 * Shows the my-voice layout; tapping the mate_mate text asks the host activity to swap in the
 * recorder fragment.
 */
package com.draretec.voice.mate.view

import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.mate.R

class MateMyVoiceFragment : BaseFragment() {


    override fun initView(rootView: View) {
        // view!! throws if the fragment's view is still null when initView runs.
        view!!.findViewById<TextView>(R.id.mate_mate).setOnClickListener {
            // In any other host activity the tap does nothing.
            if (activity is MateMyVoiceActivity) {
                (activity as MateMyVoiceActivity).showFragment(1)
            }
        }
    }

    override fun provideLayout(): Int = R.layout.mate_layout_fragment_my_voice

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
