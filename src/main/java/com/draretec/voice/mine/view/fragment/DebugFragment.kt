/*
 * Two checkboxes mirror SPManager flags; each change is written at once.
 */
package com.draretec.voice.mine.view.fragment

import android.view.View
import android.widget.CheckBox
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.R

/**
 * The hidden debug page (five taps on the About logo): debug mode and the test API host (read at
 * start-up, so it applies from the next start).
 */
@Route(path = "/mine/DebugFragment")
class DebugFragment : BaseFragment() {

    override fun provideLayout() = R.layout.mine_fragment_debug

    override fun initView(rootView: View) {
        findViewById2<CheckBox>(R.id.debug_cb_enable).apply {
            // Set before the listener is attached, so the initial value is not written back.
            isChecked = SPManager.getDebugEnable()
            setOnCheckedChangeListener { _, checked -> SPManager.setDebugEnable(checked) }
        }
        findViewById2<CheckBox>(R.id.debug_cb_test_api).apply {
            // Same order as above, for the same reason.
            isChecked = SPManager.getUseTestApi()
            setOnCheckedChangeListener { _, checked -> SPManager.setUseTestApi(checked) }
        }
    }
}
