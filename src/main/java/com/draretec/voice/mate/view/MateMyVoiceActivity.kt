/*
 * Swaps two fragments in one container, opening on the my-voice fragment; a fragment switches
 * views by calling showFragment on this activity.
 */
package com.draretec.voice.mate.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.mate.R

@Route(path = "/mate/MateMyVoiceActivity")
class MateMyVoiceActivity: BaseActivity(){

    /**
     * Both fragments are made once with the activity and reused on every swap, not created anew.
     */
    private val myVoiceFragment = MateMyVoiceFragment()
    private val voiceRecorderFragment = MateVoiceRecorderFragment()

    override fun initView() {
        showFragment(0)
    }

    override fun provideLayout(): Int = R.layout.layout_activity_mate_my_voice

    fun showFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Index 0 picks the my-voice fragment; any other value, such as 1 or -1, picks the
        // recorder.
        if (index == 0) {
            // commitAllowingStateLoss commits even after state was saved, so the swap may be lost
            // if the activity is restored.
            transaction.replace(R.id.mate_my_voice_content, myVoiceFragment).commitAllowingStateLoss()
        } else {
            transaction.replace(R.id.mate_my_voice_content, voiceRecorderFragment).commitAllowingStateLoss()
        }
    }
}
