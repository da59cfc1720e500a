/*
 * Shows the user's level screen: a header with avatar, name, streamer level and VIP level, a grid
 * of privileges, and progress toward the next level. initView sets a full-screen transparent
 * status and navigation bar, builds the empty privilege grid, then attaches the presenter and asks
 * it to load data. The view callbacks bindViews, updatePrivileges and updateLevels then fill the
 * header, the grid and the progress section. The grid's adapter is created once here and later
 * read back from the RecyclerView, so initPrivilege must run before any data arrives.
 */
package com.draretec.voice.mine.view.activity

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.input.lib.SyEmojiTextView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.LevelPrivilegeAdapter
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.bean.VipPrivilegeBean
import com.draretec.voice.mine.contact.LevelContact
import com.draretec.voice.mine.presenter.LevelPresenter

/**
 * 等级页面
 */
@Route(path = "/mine/LevelActivity")
class LevelActivity : BaseMVPActivity<LevelPresenter>(), LevelContact.View {

    override fun provideLayout(): Int = R.layout.mine_activity_level

    override fun initView() {
        super.initView()
        ImmersionBar.with(this).fullScreen(true).transparentStatusBar().transparentNavigationBar().init()
        // Runs before loadData so the adapter exists when updatePrivileges casts it and adds rows.
        initPrivilege()
        getMPresenter()?.attachView(this)
        getMPresenter()?.loadData()
        mGoBackBtn.setOnClickListener {
            finish()
        }
    }

    private val mGoBackBtn by lazy { findViewById<View>(R.id.back) }

    override fun bindViews(bean: SyUserBean?) {
        ImageLoader.showImg(
                bean?.avatar_imgurl,
                findViewById<ImageView>(R.id.head),
                R.drawable.sy_drawable_default_head_photo
        )
        findViewById<SyEmojiTextView>(R.id.name).text = bean?.username
        // Only streamers pass their streamer level; everyone else, including a null bean, passes
        // -1, and the second argument is the privilege.
        findViewById<SyModelLevelView>(R.id.modallevel).setLevel(if (bean != null && bean.is_streamer == 1) bean.streamer_level else -1, bean?.privilege ?: 0)
        findViewById<SyVipLevelView>(R.id.level).setLevel(bean?.level ?: 0)
    }

    override fun isDarkStatusBar(): Boolean = false

    /**
     * Sets up a three-column grid over an initially empty list, with nested scrolling and focus
     * turned off.
     */
    private fun initPrivilege() {
        val privilegeList: ArrayList<VipPrivilegeBean> = ArrayList()
        val adapter = LevelPrivilegeAdapter(privilegeList)
        findViewById<RecyclerView>(R.id.privilleges).adapter = adapter
        findViewById<RecyclerView>(R.id.privilleges).isNestedScrollingEnabled = false
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.privilleges).layoutManager = layoutManager
        // The cast throws if the animator is not a SimpleItemAnimator or is null; that exception
        // is logged and the grid keeps its default animator.
        try {
            (findViewById<RecyclerView>(R.id.privilleges).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        } catch (e: Exception) {
            LogUtils2.e(e)
        }
        findViewById<RecyclerView>(R.id.privilleges).isFocusable = false
    }

    override fun updatePrivileges(result: PrivilegesResult?) {
        // A null result leaves the grid as it is; only a non-null result makes it visible and adds
        // its list.
        if (null != result) {
            findViewById<RecyclerView>(R.id.privilleges).visibility = View.VISIBLE
            (findViewById<RecyclerView>(R.id.privilleges).adapter as LevelPrivilegeAdapter).addData(result.list)
        }
    }

    override fun updateLevels(curlevel: String, nextLevel: String, currentConsumed: Int, currentLevelMax: Int, currentLevelMin: Int) {
        // The amount still needed goes one past the current level's max, e.g. max 999 and consumed
        // 900 gives 100.
        val toNextLevel = currentLevelMax - currentConsumed + 1
        findViewById<TextView>(R.id.vip_now).text = curlevel
        // Equal current and next level names mean the top level, so fixed text replaces the next
        // level name.
        findViewById<TextView>(R.id.vip_next).text = if (curlevel == nextLevel) "已达到最高等级" else nextLevel
        findViewById<TextView>(R.id.consumed).text = "已消费:${currentConsumed}蜜豆"
        findViewById<TextView>(R.id.next_to_levelup).text = "距升级:${toNextLevel}蜜豆"
        // Progress is the percent of the current level's range already consumed, e.g. min 500, max
        // 999, consumed 900 gives 400*100/499 = 80; integer division truncates, and max equal to
        // min shows a full bar.
        findViewById<ProgressBar>(R.id.level_progress)
                .progress = if (currentLevelMax == currentLevelMin) 100 else ((currentConsumed - currentLevelMin) * 100 / (currentLevelMax - currentLevelMin))
    }

}
