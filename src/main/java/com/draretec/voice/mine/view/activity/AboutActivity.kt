/*
 * Shows the about screen with the product name and version, the channel code and three links, each
 * opening the shared web page route with a URL and a title. initView sets the back button and the
 * click listeners, and onClick picks the link by view id. When the debug flag is set, two fields
 * count logo taps and can open a debug fragment inside a generic fragment host.
 */
package com.draretec.voice.mine.view.activity

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R

/**
 * This path lets other modules open the screen through the router without a compile-time reference
 * to this class.
 */
@Route(path = "/mine/AboutActivity")
class AboutActivity : BaseActivity(), View.OnClickListener {

    private val titleView by lazy { findViewById<TitleLayout>(R.id.mine_tl_title_view) }
    private val productNameText by lazy { findViewById<TextView>(R.id.product_name_text) }
    private val communityLicenseTextview by lazy { findViewById<TextView>(R.id.community_license) }
    private val userLicenseTextview by lazy { findViewById<TextView>(R.id.user_license) }
    private val mUserPrivacyAgreement by lazy { findViewById<TextView>(R.id.user_privacy_agreement) }
    private val mTvPcode by lazy { findViewById<TextView>(R.id.about_pcode) }
    private val mlogo by lazy { findViewById<ImageView>(R.id.image_icon) }
    /**
     * Uptime in milliseconds of the last counted logo tap; 0 means no streak is in progress.
     */
    private var lastClickTime = 0L
    /**
     * Logo taps counted in the current streak.
     */
    private var clickTimes = 0

    /**
     * Each branch passes the same two extras with different values; a click from any other view
     * does nothing, and the safe calls skip navigation when build returns null.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.community_license) {
            RouterHelper.build("/base/SyWebActivity")
                    ?.withString("base_web_url", getString(R.string.url_community_norms))
                    ?.withString("base_web_title", "社区规范")
                    ?.navigation()
        }else if (v.id == R.id.user_license) {
            RouterHelper.build("/base/SyWebActivity")
                    ?.withString("base_web_url", getString(R.string.url_user_agreement))
                    ?.withString("base_web_title", "用户协议")
                    ?.navigation()
        }else if (v.id == R.id.user_privacy_agreement) {
            RouterHelper.build("/base/SyWebActivity")
                    ?.withString("base_web_url", getString(R.string.url_user_privacy_agreement))
                    ?.withString("base_web_title", "用户隐私协议")
                    ?.navigation()
        }
    }

    override fun provideLayout(): Int {
       return R.layout.mine_layout_activity_about
    }

    override fun initView() {
        titleView.setOnLeftClickListener { finish() }
        // For example, a name "X" and version "1.2.0" give "X V1.2.0".
        productNameText.text = getString(R.string.about_name)+" V" + AppConfig.getVersionName()
        mTvPcode.text = AppConfig.getChannelCode()

        communityLicenseTextview.setOnClickListener(this)
        userLicenseTextview.setOnClickListener(this)
        mUserPrivacyAgreement.setOnClickListener(this)
        // Without the debug flag the logo gets no listener, so taps on it do nothing.
        if (SPManager.getDebugEnable()) {
            // Five taps on the logo within five seconds of each other open the debug page
            mlogo.setOnClickListener {
                val currentTime = SystemClock.uptimeMillis()
                // A tap that comes more than 5000 ms after the last one ends the streak and is not
                // counted itself. With taps at 0 s, 1 s and 7 s, the third tap clears the streak,
                // so the next tap counts as one.
                if (currentTime - lastClickTime > (1000* 5) && 0L != lastClickTime) {
                    clickTimes = 0
                    lastClickTime = 0L
                    return@setOnClickListener
                }
                lastClickTime = currentTime
                clickTimes++
                if (clickTimes < 5) {
                    return@setOnClickListener
                }
                // Clearing the streak before navigating means that coming back to this screen
                // takes five new taps.
                clickTimes = 0
                lastClickTime = 0L
                // The route is turned into a fragment instance only to read its class name, which
                // is what the host activity is given.
                val fragment = ARouter.getInstance().build("/mine/DebugFragment").navigation() as BaseFragment
                BaseFragmentActivity.start(this, fragment.javaClass.name)

            }
        }
    }
}
