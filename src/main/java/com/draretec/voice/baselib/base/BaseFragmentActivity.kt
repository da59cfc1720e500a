/*
 * Hosts any Fragment, named by its fully qualified class name in the launching Intent, inside one
 * generic Activity. The companion's start helpers put the class name, an optional title and any
 * extra Bundle into the Intent. initView reads them back and reuses a fragment already tagged with
 * that name, or else builds one by reflection and gives it the whole extras Bundle as its
 * arguments. It then shows or hides the title bar depending on the title, and finishes the
 * Activity when the extras or the fragment name are missing.
 */
package com.draretec.voice.baselib.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout

open class BaseFragmentActivity : BaseActivity() {

    companion object {

        private const val EXTRA_FRAGMENT_TITLE = "fragment_TITLE"

        const val EXTRA_FRAGMENT_NAME = "fragment_name"

        private fun addNewTaskFlag(context: Context, intent: Intent) {
            // The new-task flag is added only for a non-Activity caller on SDK 24 or lower, or 28
            // and higher; for example, a Service context on API 26 gets no flag.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= 28)
                    && context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        fun start(context: Context, fragmentName: String, title: String? = "") {
            val intent = Intent(context, BaseFragmentActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            // A null title puts no title extra at all, and the default empty string is put but
            // treated as missing, so in both cases initView hides the title bar.
            title?.let {
                intent.putExtra(EXTRA_FRAGMENT_TITLE, title)
            }
            addNewTaskFlag(context, intent)
            context.startActivity(intent)
        }

        fun startWithArguments(context: Context, fragmentName: String, bundle: Bundle, title: String? = "") {
            LogUtils2.debug("start $fragmentName")
            val intent = Intent(context, BaseFragmentActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            title?.let {
                intent.putExtra(EXTRA_FRAGMENT_TITLE, title)
            }
            addNewTaskFlag(context, intent)
            // The bundle is merged after the name and title, so a bundle key equal to either one
            // replaces it; every key also reaches the fragment as its arguments.
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * The result comes back to this Activity's onActivityResult with requestCode, and no
         * new-task flag is ever added here.
         */
        fun startForResult(context: FragmentActivity, fragmentName: String, bundle: Bundle, requestCode: Int, title: String? = "") {
            LogUtils2.debug("start $fragmentName")
            val intent = Intent(context, BaseFragmentActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            title?.let {
                intent.putExtra(EXTRA_FRAGMENT_TITLE, title)
            }
            intent.putExtras(bundle)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Launched through the fragment, so the result is delivered to that fragment's
         * onActivityResult.
         */
        fun startForResultFromFragment(fragment: Fragment, fragmentName: String, bundle: Bundle, requestCode: Int, title: String? = "") {
            LogUtils2.debug("start $fragmentName")
            val intent = Intent(fragment.context, BaseFragmentActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            title?.let {
                intent.putExtra(EXTRA_FRAGMENT_TITLE, title)
            }
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Resolved on first access, which must come after the content view holding
     * base_fragment_title_view has been set.
     */
    private val mTitleLayout by lazy {
        findViewById<TitleLayout>(R.id.base_fragment_title_view)
    }

    override fun provideLayout() = R.layout.activity_base_fragment

    fun getTitleLayout(): TitleLayout = mTitleLayout

    override fun initView() {
        // 获取传递过来的参数
        val extras = intent.extras
        if (extras != null) {
            // 获取传递过来的Fragment的name
            val fragmentName = extras.getString(EXTRA_FRAGMENT_NAME)
            // 获取传递过来的标题
            val title = extras.getString(EXTRA_FRAGMENT_TITLE)
            if (fragmentName != null) {
                // 判断当前是否存在该Fragment的实例对象
                val fragment = supportFragmentManager.findFragmentByTag(fragmentName)
                // A fragment restored by the fragment manager under the same tag is shown instead
                // of added again, which avoids stacking a duplicate; otherwise the class must have
                // a public no-argument constructor, or the reflective creation throws.
                if (fragment != null) {
                    supportFragmentManager.beginTransaction().show(fragment).commit()
                } else {
                    // 反射去获取Fragment实例对象
                    val newFragment = Class.forName(fragmentName).newInstance() as Fragment
                    // Fragment的初始化参数应该全部放入argument中
                    newFragment.arguments = extras
                    // The fragment name doubles as the tag, which is what findFragmentByTag
                    // matches on the next initView.
                    supportFragmentManager.beginTransaction()
                            .add(R.id.base_fragment_activity_root, newFragment, fragmentName)
                            .commit()
                }
            } else {
                // Fragment的名字是空值
                LogUtils2.e("未发现启动的Fragment")
                // finish() does not return early, so the title handling below still runs.
                finish()
            }
            // 获取到了标题的值
            if (title == null || title.isEmpty()) {
                // 没有传入标题，那么隐藏TitleLayout
                getTitleLayout().visibility = View.GONE
            } else {
                mTitleLayout.setTitle(title)
                getTitleLayout().visibility = View.VISIBLE
            }
        } else {
            // 传递过来的extras为空值
            LogUtils2.e("缺少必备参数 intent.extras")
            finish()
        }
        // 左键处理，直接关闭当前页面
        mTitleLayout.setOnLeftClickListener(View.OnClickListener {
            // The left title button simply closes this page.
            finish()
        })

    }
}
