/*
 * Hosts any Fragment named by class in the launching Intent, adding it to a root container under
 * an optional title bar. Each start helper puts the fragment class name and any non-null title
 * into the Intent; some also merge a caller Bundle or use startActivityForResult. initView reads
 * these extras, instantiates the fragment by reflection with the whole extras Bundle as its
 * arguments, and shows or hides the title layout. Missing extras or a missing fragment name finish
 * the activity.
 */
package com.draretec.voice.baselib.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout

/**
 *
 * @Package:        com.draretec.voice.baselib.base
 * @ClassName:      TransparentFragmentActivity
 */
open class TransparentFragmentActivity : BaseActivity() {

    companion object {
        /**
         * The value must be a fully qualified class name that Class.forName can load in initView.
         */
        const val INTENT_PARAMS_FRAGMENT_NAME = "fragment_name"
        private const val INTENT_PARAMS_FRAGMENT_TITLE = "fragment_TITLE"

        /**
         * The default empty title is still stored but later hides the title bar; null stores no
         * title, with the same result.
         */
        fun start(context: Context, fragmentName: String, title: String? = "") {
            val starter = Intent(context, TransparentFragmentActivity::class.java)
            // Starting an activity from a non-Activity context requires a new task.
            if (context !is Activity) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.putExtra(INTENT_PARAMS_FRAGMENT_NAME, fragmentName)
            title?.run {
                starter.putExtra(INTENT_PARAMS_FRAGMENT_TITLE, this)
            }
            context.startActivity(starter)
        }

        fun start(context: Context, fragmentName: String, bundle: Bundle, title: String? = "") {
            LogUtils2.d("start $fragmentName")
            val starter = Intent(context, TransparentFragmentActivity::class.java)
            if (context !is Activity) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.putExtra(INTENT_PARAMS_FRAGMENT_NAME, fragmentName)
            title?.run {
                starter.putExtra(INTENT_PARAMS_FRAGMENT_TITLE, this)
            }
            // Merged after the name and title, so a bundle holding the same keys overrides them.
            starter.putExtras(bundle)
            context.startActivity(starter)
        }

        fun startForResult(context: FragmentActivity, fragmentName: String, bundle: Bundle,
                           requestCode: Int, title: String? = "") {
            LogUtils2.d("start $fragmentName")
            val starter = Intent(context, TransparentFragmentActivity::class.java)
            starter.putExtra(INTENT_PARAMS_FRAGMENT_NAME, fragmentName)
            title?.run {
                starter.putExtra(INTENT_PARAMS_FRAGMENT_TITLE, this)
            }
            starter.putExtras(bundle)
            context.startActivityForResult(starter, requestCode)
        }

        fun startForResultFromFragment(
                context: FragmentActivity, fragmentName: String, bundle: Bundle,
                requestCode: Int, title: String? = ""
        ) {
            LogUtils2.d("start $fragmentName")
            val starter = Intent(context, TransparentFragmentActivity::class.java)
            starter.putExtra(INTENT_PARAMS_FRAGMENT_NAME, fragmentName)
            title?.run {
                starter.putExtra(INTENT_PARAMS_FRAGMENT_TITLE, this)
            }
            starter.putExtras(bundle)
            // Same as startForResult: the result is delivered to the activity passed in, because
            // startActivityForResult is called on it.
            context.startActivityForResult(starter, requestCode)
        }

    }

    /**
     * Resolved on first use in initView rather than at construction, when no views exist yet.
     */
    private val mTitleLayout by lazy { findViewById<TitleLayout>(R.id.base_fragment_title_view) }

    override fun provideLayout(): Int = R.layout.activity_transparent_fragment

    override fun initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .fullScreen(false)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init()
        // 设置statusBar
        val bundle = intent.extras
        if (bundle != null) {
            val fragmentName = bundle.getString(INTENT_PARAMS_FRAGMENT_NAME)
            val title = bundle.getString(INTENT_PARAMS_FRAGMENT_TITLE)
            if (fragmentName != null) {
                // A wrong class name or a missing no-argument constructor throws out of initView.
                val fragment: Fragment = Class.forName(fragmentName).newInstance() as Fragment
                // The name and title keys travel to the fragment along with any caller extras.
                fragment.arguments = bundle
                // Skips adding when the container already holds a fragment, so the container never
                // receives a second one.
                if (supportFragmentManager.findFragmentById(R.id.base_fragment_activity_root) == null) {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.base_fragment_activity_root, fragment)
                            .commit()
                }
            } else {
                LogUtils2.e("未发现启动的Fragment")
                // finish does not return here, so the title handling below still runs.
                finish()
            }
            // The empty default title from the start helpers takes the hidden branch.
            if (title.isNullOrEmpty()) {
                mTitleLayout.visibility = View.GONE
            } else {
                mTitleLayout.setTitle(title)
                mTitleLayout.visibility = View.VISIBLE
            }
        } else {
            LogUtils2.e("缺少必备参数 intent.extras")
            finish()
        }
        // Registered on every path, including ones that have already called finish.
        mTitleLayout.setOnLeftClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun isDarkStatusBar(): Boolean = false

}
