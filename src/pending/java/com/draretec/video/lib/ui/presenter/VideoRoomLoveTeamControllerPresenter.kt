/*
 * Loads the fans list for an anchor and renames the love team for the controller fragment, with
 * every request bound to the view's auto-dispose lifecycle. Renaming is a two-step chain:
 * filterMessage checks the name first, and only a validated name reaches editLoveTeamName. On
 * success, editLoveTeamName notifies the view, sends an "editFuns" message to the view's room and
 * shows a toast.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.video.lib.ui.contact.VideoRoomLoveTeamControllerContact
import com.draretec.video.lib.ui.fragment.SyVideoRoomLoveTeamControllerFragment
import com.draretec.video.lib.ui.model.VideoRoomLoveTeamControllerModel
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R

class VideoRoomLoveTeamControllerPresenter : BasePresenter<SyVideoRoomLoveTeamControllerFragment>(),VideoRoomLoveTeamControllerContact.Presenter {
    private val mModel: VideoRoomLoveTeamControllerModel = VideoRoomLoveTeamControllerModel()
    /**
     * Hands the data to showFansList with false as the second argument; null data shows nothing
     * and errors are only logged.
     */
    override fun getLoveTeamFansList(anchorID: String) {
        mModel.getLoveTeamFansList(anchorID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let {
                    getView()?.showFansList(it,false)
                }
            }, {
                LogUtils2.e(it.message)
            })
    }
    override fun editLoveTeamName(name: String, id: String, anchorid: String) {
        mModel.editLoveTeamName(name, id, anchorid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // Only code 0 counts as success; any other code just logs the message, with no
                // toast.
                if (it.code == 0) {
                    getView()?.onEditNameSuccess()
                    val messageBean = MessageBean("editFuns", MessageCenter.getInstance())
                    MessageCenter.sendMessage(getView()?.getRoomId() ?: "", messageBean)
                    ToastUtils2.show("修改成功")
                }
                LogUtils2.e(it.message)
            }, {
                LogUtils2.e(it.message)
                ToastUtils2.show("修改失败，请重试")
            })
    }
    /**
     * The name, id and anchorid are held until validation passes and are then forwarded unchanged
     * to editLoveTeamName.
     */
    override fun filterMessage(name: String, id: String, anchorid: String) {
        mModel.filterMessage(name)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                it.data?.let {
                    // A rejected name shows the sensitive-word string resource; null data does
                    // nothing, and a request error shows the retry toast.
                    if (it.validate) {
                        editLoveTeamName(name, id, anchorid)
                    } else {
                        ToastUtils2.showRes(R.string.base_text_sensitive_word_toast)
                    }
                }
            }, {
                ToastUtils2.show("修改失败，请重试")
            })
    }
}
