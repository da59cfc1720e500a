/*
 * Hosts two routed child fragments as tabs and switches between them when either text label is
 * tapped. initView first reconciles the fragments array with children the child fragment manager
 * already holds, adds tab 0 if absent, then sets label colors and click handlers. Each click
 * updates currentIndex, swaps the two label colors and calls showFragmentIfNeeded. That method
 * adds the target child on first use, hides the other tab and shows the target. Children are found
 * by getTagName, so that tag links held children to array entries.
 */
package com.draretec.voice.im.ui.view

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.im.R

@Route(path = "/im/MainMessageFragment")
class MainMessageFragment:BaseFragment() {

    private val chatText: TextView by lazy {
        findViewById2<TextView>(R.id.im_chat_text_view)
    }
    private val concernText: TextView by lazy {
        findViewById2<TextView>(R.id.im_concern_text_view)
    }

    /**
     * Both children are built through the router when this fragment is created, and are replaced by
     * the restored children after recreation. The cast throws if a route yields anything but a BaseFragment.
     */
    private val fragments: Array<BaseFragment> =arrayOf(
             ARouter.getInstance()
                 .build("/im/MessageListFragment")
                 .navigation() as BaseFragment,

           ARouter.getInstance()
               .build("/im/ConcernListFragment")
               .navigation() as BaseFragment
    )

    /**
     * Index of the visible tab, 0 or 1; it starts at 0 on each creation, matching the initial
     * label colors set in initView.
     */
    private var currentIndex=0



    override fun provideLayout(): Int {
        return R.layout.im_fragment_main_message
    }

    override fun initView(rootView: View) {
        // Runs before any click is possible, so fragments already holds the instances that
        // showFragmentIfNeeded will hide and show.
        initFragment()
        chatText.setTextColor(resources.getColor(R.color.color_7138ef))
        concernText.setTextColor(resources.getColor(R.color.color_444444))

      chatText.setOnClickListener{
          // Tapping the tab that is already selected commits no transaction.
          if (currentIndex!=0){
              currentIndex=0
              chatText.setTextColor(resources.getColor(R.color.color_7138ef))
              concernText.setTextColor(resources.getColor(R.color.color_444444))
              showFragmentIfNeeded(currentIndex)
          }
      }

        concernText.setOnClickListener{
            if (currentIndex!=1){
                currentIndex=1
                concernText.setTextColor(resources.getColor(R.color.color_7138ef))
                chatText.setTextColor(resources.getColor(R.color.color_444444))
                showFragmentIfNeeded(currentIndex)
            }
        }




    }



    private fun showFragmentIfNeeded(position:Int){
        val transaction = childFragmentManager.beginTransaction()
        // Adds the child only on its first showing; for example, the first tap on tab 1 adds it,
        // and later taps only show it.
        if(childFragmentManager.findFragmentByTag(fragments[position].getTagName())==null){
            transaction.add(R.id.im_content,fragments[position] as Fragment,fragments[position].getTagName())
        }
        // With two tabs, abs(position - 1) is the index of the other one
        transaction
            .hide(fragments[Math.abs(position-1)] as Fragment)
            .show(fragments[position] as Fragment)
            .commitAllowingStateLoss()
    }

    private fun initFragment(){
        // Swaps in any child already held under the same tag, so hide and show act on the
        // instances the manager holds.
        for (i in fragments.indices) {
            (childFragmentManager.findFragmentByTag(fragments[i].getTagName()) as? BaseFragment)?.let { fragments[i] = it }
        }
        // If tab 0 is already present, nothing is added, which avoids a second copy under the same
        // tag.
        if (childFragmentManager.findFragmentByTag(fragments[0].getTagName()) != null) return
        val transaction = childFragmentManager.beginTransaction().add(R.id.im_content,fragments[0] as Fragment,fragments[0].getTagName())
        transaction.commitAllowingStateLoss()
    }

}
