/*
 * Fills the profile data tab from a user set through setData. setData may come before or after the
 * view exists. It stores the user and binds at once only when the view is there, and initView
 * binds whatever was stored. Either order ends with the fields filled.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.voice.lib.R

/**
 * The profile page's data tab: the user's id, age, birthday, place and signature.
 */
class PersoninfoFragment : BaseFragment() {

    private var mUser: SyUserBean? = null

    /** Called before the fragment is shown; the view fills in from it. */
    fun setData(user: SyUserBean) {
        mUser = user
        if (view != null) bind()
    }

    override fun provideLayout(): Int = R.layout.fragment_person_info

    override fun initView(rootView: View) {
        bind()
    }

    private fun bind() {
        // Nothing is filled until a user has been set.
        val user = mUser ?: return
        // A bestid of 0 means there is none, so the userid is shown instead.
        findView(R.id.person_info_id).let { (it as TextView).text = (if (user.bestid == 0) user.userid else user.bestid).toString() }
        findView(R.id.person_info_age).let { (it as TextView).text = user.age.toString() }
        findView(R.id.person_info_birthday).let { (it as TextView).text = user.birthday.orEmpty() }
        findView(R.id.person_info_place).let { (it as TextView).text = user.residence_place.orEmpty() }
        findView(R.id.person_info_sign).let { (it as TextView).text = user.signature.orEmpty() }
    }
}
