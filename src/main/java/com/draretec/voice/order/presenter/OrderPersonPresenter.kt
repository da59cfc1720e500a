/*
 * Presenter for a person's order fragment that loads a skill, deletes or changes an order, opens a
 * chat, or enters a voice room through OrderPersonModel. It is typed to the concrete
 * OrderPersonFragment, so it can call onLazyLoadOnce to reload after a delete or a change
 * succeeds. onItemClick tries the room first and falls back to goIM when the room request fails or
 * returns no usable data. Errors go to stateless singleton consumers that only log, except the
 * skill consumer, which also shows a toast.
 */
package com.draretec.voice.order.presenter

import android.os.Parcelable
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.contact.OrderPersonContact
import com.draretec.voice.order.bean.OrderSkillResultBean
import com.draretec.voice.order.fragment.OrderPersonFragment
import com.draretec.voice.order.model.OrderPersonModel
import io.reactivex.functions.Consumer

class OrderPersonPresenter : BasePresenter<OrderPersonFragment>(), OrderPersonContact.Presenter {

    private val mModel = OrderPersonModel()

    override fun getPersonSkill(id: String) {
        mModel.getSkill(id).`as`(view!!.bindAutoDispose())
            .subscribe({ t: HttpResponse<OrderSkillResultBean> ->
                t.data?.let {
                    // The inner data field of the result bean is passed on, not the bean itself.
                    view?.showSkill(it.data)
                }
            },SkillErrorConsumer)
    }

    override fun deleteOrder(id: Int) {
        mModel.deleteOrder(id).`as`(view!!.bindAutoDispose())
            .subscribe({ _: HttpResponse<*> ->
                view?.onLazyLoadOnce()
                ToastUtils2.show("删除成功")
            },DeleteErrorConsumer)
    }

    override fun changeOrder(id: Int, status: Int) {
        mModel.changeOrder(id,status).`as`(view!!.bindAutoDispose())
            .subscribe({ _: HttpResponse<*> ->
                view?.onLazyLoadOnce()
                ToastUtils2.show("修改成功")
            },ChangeErrorConsumer)
    }

    /**
     * This takes two steps: user info is fetched first, then OpenChatConsumer opens the chat for
     * that user.
     */
    override fun goIM(id: String) {
        mModel.getUserInfo(id).`as`(view!!.bindAutoDispose())
            .subscribe(OpenChatConsumer, GoIMErrorConsumer)
    }

    override fun onItemClick(id: String) {
        // The id must be numeric, because toInt throws NumberFormatException for input like "abc"
        // before any request starts.
        mModel.getRoom(id.toInt()).`as`(view!!.bindAutoDispose())
            .subscribe({  t: HttpResponse<RoomBean> ->
                if(t.isSuccess() && t.data != null){
                    (ARouter.getInstance()
                        .build("/voice/chatRoom")
                        .navigation() as? VoiceService)?.loadRoomFromConcern(t.data!!.id.toInt(),"personHome")
                }else{
                    // This branch runs when the response is not a success or has null data; if the
                    // router lookup does not yield a VoiceService, nothing happens and no fallback
                    // runs.
                    goIM(id)
                }
            },{e: Throwable? ->
                LogUtils2.error("error $e")
                // Request errors also fall back to chat, which starts a second request bound to
                // the same view.
                goIM(id)
            })
    }

    object SkillErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            ToastUtils2.show("获取主播技能失败")
            LogUtils2.error("error $e")
        }
    }

    object DeleteErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            LogUtils2.error("error $e")
        }
    }

    object ChangeErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            LogUtils2.error("error $e")
        }
    }

    /**
     * This consumer holds no view, so it works only through the router.
     */
    object OpenChatConsumer: Consumer<HttpResponse<SyUserBean>>{
        override fun accept(t: HttpResponse<SyUserBean>) {
            openChat(t)
        }

        private fun openChat(t: HttpResponse<SyUserBean>) {
            t.data?.let {
                // If RouterHelper.build returns null, the safe calls skip navigation; the hard
                // cast to Parcelable throws if the bean does not implement it.
                RouterHelper.build("/im/ChatActivity")?.withString("emId",it.em_username)
                    ?.withParcelable("syUserBean",it as Parcelable)
                    ?.navigation()
            }
        }
    }

    object GoIMErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            LogUtils2.error("error $e")
        }
    }

}
