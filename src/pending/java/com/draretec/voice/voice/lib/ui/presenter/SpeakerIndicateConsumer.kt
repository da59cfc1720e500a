/*
 * Acts only on speakerAudioIndicate beans that carry a user, and compares that user's id with the
 * presenter's position user and seat users.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.message.center.lib.bean.MessageBean
import io.reactivex.functions.Consumer

/**
 * SpeakerIndicateConsumer marks the speaking user, either the current user or the matching seats.
 */
class SpeakerIndicateConsumer(private val outer: RoomEventHandler) : Consumer<MessageBean> {
    override fun accept(t: MessageBean) = handleSpeakerIndicate(t)

    fun handleSpeakerIndicate(bean: MessageBean) {
        if (bean.action != "speakerAudioIndicate") return
        val volume = bean.user
        volume ?: return
        val speakerId = volume.userid
        val current = outer.presenter.getPosition()
        val speaking = current.user
        // If the current position's user is the speaker, only the self indicator is shown and the
        // seats are not scanned.
        if (speaking != null && speaking.userid == speakerId) {
            outer.presenter.view?.showSelfSpeaking()
        } else {
            val seats = outer.presenter.seats
            seats.forEachIndexed { index, seat ->
                val seatUser = seat.user
                // Each matching seat index gets its own call, so the same user on two seats lights
                // both.
                if (seatUser?.userid == volume.userid) {
                    outer.presenter.view?.showSeatSpeaking(index)
                }
            }
        }
    }
}
