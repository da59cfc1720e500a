/*
 * Splash screen that asks the presenter for launch-ad data and permissions, then either shows the
 * ad image or moves on. When permission is granted, the ad is shown at once if its data has
 * arrived; otherwise a one-second poll waits up to three ticks for it. The fields mLaunchView,
 * mCountNum and hasShowLaunch carry this state between the presenter callbacks and the poll.
 */
package com.draretec.voice.client.ui

import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.ImgLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.client.R
import com.draretec.voice.client.bean.LaunchViewBean
import com.draretec.voice.client.contact.SplashContact
import com.draretec.voice.client.presenter.SplashPresenter
import rx.Observable
import rx.functions.Action1
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashActivity : BaseMVPActivity<SplashPresenter>(), SplashContact.View {

    private val mView: ImageView by lazy {
        findViewById<ImageView>(R.id.splash_launch_view)
    }

    //启动页数据
    private var mLaunchView: LaunchViewBean? = null

    /**
     * Counts poll ticks; the third tick skips the splash even if ad data has since arrived,
     * because that check comes first.
     */
    private var mCountNum = 0

    /**
     * Latch so the poll acts once, either showing the ad or skipping, and ignores later ticks.
     */
    private var hasShowLaunch = false

    override fun getActivity(): FragmentActivity {
        return this
    }

    /**
     * 所有权限都授权成功后的回调
     */
    override fun onPermissionGranted(isGranted: Boolean) {
        LogUtils2.e(SplashActivity::class.java.simpleName, "onPermissionGranted $isGranted")
        // Launch data may arrive after permission is granted, so a null here means polling rather
        // than giving up.
        if (mLaunchView == null) {
            //轮询
            Observable.interval(1, TimeUnit.SECONDS)
                    .take(3)
                    .subscribe { aLong ->
                        if (!hasShowLaunch) {
                            mCountNum++
                            if (mCountNum == 3) {
                                hasShowLaunch = true
                                getMPresenter()?.skipSplash()
                            } else if (mLaunchView != null){
                                hasShowLaunch = true
                                // Interval ticks arrive off the main thread, so view work is
                                // posted back to it.
                                runOnUiThread {
                                    showLaunchView()
                                }
                            }
                        }
                    }
        } else {
            showLaunchView()
        }
    }

    override fun initView() {
        super.initView()
        LogUtils2.log("pang", "mPresenter " + getMPresenter())
        // The view is attached before loading launch info so the presenter can call setLuanchView
        // with the result.
        getMPresenter()!!.attachView(this)
        getMPresenter()!!.loadLaunchInfo() //加载启动页信息
        getMPresenter()?.requestPermissions(this) {
            //并开始启动应用
            getMPresenter()!!.startAppFlow()
        }
        ImmersionBar.with(this)
                .fullScreen(true)
                .init()
    }

    override fun setLuanchView(bean: LaunchViewBean) {
        mLaunchView = bean
        // Only the local splash drawable is set here; the remote image is loaded later in
        // showLaunchView.
        mView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.splash)!!) //直接覆盖
    }

    private fun showLaunchView() {
        ImgLoader.showImg(mLaunchView?.imageUrl, mView, R.drawable.splash)
        mView.setOnClickListener {
            // Type 1 opens value as a web URL. Type 2 reads value as an integer room id, using 0
            // when it is null.
            if (mLaunchView?.type == 1) {
                getMPresenter()?.skipSplash()
                RouterHelper.build("/base/SyWebActivity")?.withString("base_web_url", mLaunchView?.value)
                        ?.withString("base_web_title", "")
                        ?.navigation()
            } else if (mLaunchView?.type == 2) {
                getMPresenter()?.skipSplash()
                val service = ARouter.getInstance()
                        .build("/voice/chatRoom")
                        .navigation()
                if (service != null && service is VoiceService) {
                    service.loadRoomFromConcern(mLaunchView?.value?.toInt() ?: 0, "splash_ad")
                }
            }
        }
        mView.visibility = View.VISIBLE
        // The ad stays at most three seconds; this skip fires whether or not it was tapped.
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribe {
                    getMPresenter()!!.skipSplash()
                }
    }

    override fun provideLayout(): Int {
        return R.layout.activity_splash
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
