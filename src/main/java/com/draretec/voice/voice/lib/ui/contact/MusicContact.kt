/*
 * Keeps the music contract. The Presenter drives the saved list and playback and answers through
 * the View. The Model loads the list and deletes a file.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import io.reactivex.Observable

/**
 * The room's background music: the saved list with its player (ChatRoomMusicFragment) and the
 * device's audio files to pick from (ChatRoomMusicLocalFragment), both on MusicPresenter.
 */
class MusicContact {

    /**
     * DATA_NULL and DATA_ERROR concern loading the list, while OPERATE_ERROR concerns an action on
     * it.
     */
    enum class ErrorType { DATA_NULL, DATA_ERROR, OPERATE_ERROR }

    interface View : BaseView {
        fun getActivityContext(): Context

        fun loading()

        /** The list; position -1 when all of it changed, else the one row that did. */
        fun showMusic(data: List<MusicFile>, position: Int)

        /** The playing file's position and length, in ms. */
        fun showCurrentPlaying(position: Int, duration: Int)

        /** What plays now (null: nothing yet). */
        fun showCurrentState(state: MusicPlayEvent?)

        fun error(message: String, error: ErrorType)

        /** The picked files were saved. */
        fun close()
    }

    interface Presenter {
        fun getMusicList()
        fun getMusicLocalList()
        /**
         * Selects the row at that list position.
         */
        fun clickPosition(position: Int)
        fun saveMusicList()
        fun setCurrentMusic(music: MusicFile)
        /**
         * Seeds the presenter with what is already playing.
         */
        fun initCurrentState(state: MusicPlayEvent)
        fun removeMusicFile(music: MusicFile)
        /**
         * The volume is an Int, passed on unchanged.
         */
        fun setMusicVolume(volume: Int)
    }

    interface Model {
        fun getMusicList(): Observable<List<MusicFile>>
        /**
         * Emits Unit once the file is deleted.
         */
        fun deleteMusic(musicFile: MusicFile): Observable<Unit>
    }
}
