/*
 * Skills are deleted or changed by their numeric id, while chats and rooms are reached by the
 * user's string id; the View gets the loaded list through showSkill.
 */
package com.draretec.voice.order.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.OrderSkillBean

/** A person's skills (OrderPersonFragment on their profile). */
class OrderPersonContact {

    interface View : BaseView {
        fun showSkill(list: List<OrderSkillBean>)
        fun onLazyLoadOnce()
    }

    interface Presenter {
        fun getPersonSkill(id: String)
        fun deleteOrder(id: Int)
        fun changeOrder(id: Int, status: Int)
        /** Opens the chat with the user. */
        fun goIM(id: String)
        /** Enters the room the user is in, else opens the chat. */
        fun onItemClick(id: String)
    }
}
