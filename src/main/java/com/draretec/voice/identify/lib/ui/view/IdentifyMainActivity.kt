/*
 * Shows whether the signed-in user has passed real-name verification and, if not, offers the
 * button that starts the ID scan. The state is read again on every resume, so coming back from the
 * scan shows the new result.
 */
package com.draretec.voice.identify.lib.ui.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.identify.lib.R

/**
 * The real-name page ("/identify/main"), opened after a successful ID scan and by the identity dialog:
 * the signed-in user's state (auth_model 2 verified); an unverified user can start the scan from here,
 * which then comes back to this page.
 */
@Route(path = "/identify/main")
class IdentifyMainActivity : BaseActivity() {

    override fun provideLayout(): Int = R.layout.activity_identify_main

    override fun initView() {
        findViewById<TitleLayout>(R.id.identify_main_titlelayout).setOnLeftClickListener(View.OnClickListener { finish() })
        findViewById<Button>(R.id.identify_main_btn_scan).setOnClickListener {
            ARouter.getInstance().build("/identify/scan").withBoolean("is_from_set", false).navigation()
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing user or auth_model counts as 0, so only an explicit 2 shows as verified.
        val verified = (SPManager.getCurrentUserInfo()?.auth_model ?: 0) == 2
        findViewById<TextView>(R.id.identify_main_state).setText(
                if (verified) R.string.identify_main_done else R.string.identify_main_none)
        // The scan button is hidden once the user is verified, so a verified user cannot start a
        // new scan from here.
        findViewById<Button>(R.id.identify_main_btn_scan).visibility = if (verified) View.GONE else View.VISIBLE
    }
}
