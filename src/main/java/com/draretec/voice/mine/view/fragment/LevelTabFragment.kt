package com.draretec.voice.mine.view.fragment

import android.view.View
import com.draretec.voice.baselib.base.BaseFragment

// TEMPORARY h1 placeholder so MineFragment compiles in this worktree; drop at merge for the
// other helper's LevelTabFragment.
class LevelTabFragment : BaseFragment() {
    override fun provideLayout() = com.draretec.voice.mine.R.layout.mine_fragment_debug
    override fun initView(rootView: View) {}
}
