package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * Holds only RxJava callbacks; each success consumer captures the values it forwards, so one
 * instance serves a single request.
 */
class ChatRoomPresenter {

    private object DanmakuListErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.error("getDanmakuList $t")
        }
    }

    /**
     * Unlike the other error consumers this takes a non-null Throwable, and logs only its message,
     * which may be null.
     */
    private object ChatRoomErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils2.log("chatroompresenter", t.message)
        }
    }

    // Notifies the message center after a user has been taken down from the director seat
    private class SendUserConsumer(
        private val user: SyUserBean,
        private val presenter: ChatRoomPresenter,
        private val roomId: String
    ) : Consumer<HttpResponse<ActionResult>> {
        /**
         * The response body is never read, so the message center is notified on any successful
         * emission, whatever the result says.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendDownDirector(roomId, user)
        }
    }

    /**
     * Swallows the error so the stream does not fall back to RxJava's global error handler;
     * nothing is logged or shown.
     */
    private object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private class ChatMessageSendConsumer(
        private val content: String,
        private val user: SyUserBean, private val type: Int
    ) :
        Consumer<HttpResponse<ActionResult>> {

        /**
         * Broadcasts only after the request succeeds, so a failed send never reaches other
         * listeners.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendChatMessage(content, user, type)
        }
    }

    private class ChatMessageDeleteConsumer(
        private val content: String,
        private val user: SyUserBean, private val type: Int
    ) : Consumer<HttpResponse<ActionResult>> {
        /**
         * Ignores the response and removes the message locally once the request succeeds.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.deleteChatMessage(content, user, type)
        }

    }


    private object SilentErrorConsumerB : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private class ChatUserMessageConsumer(private val content: String, private val user: SyUserBean) :
        Consumer<HttpResponse<ActionResult>> {

        /**
         * Forwards the captured content and user unchanged; the response is not inspected.
         */
        override fun accept(t: HttpResponse<ActionResult>?) {
            MessageCenter.sendUserMessage(content, user)
        }
    }


    private object SilentErrorConsumerC : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }


    private object SilentErrorConsumerD : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    private object LoggingErrorConsumerB : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.log(t)
        }
    }

    private object LoggingErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtils2.log(t)
        }
    }
}
