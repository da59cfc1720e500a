/*
 * Keeps a playlist and a position in it, and picks the next track by a swappable loop strategy.
 * setMusicList fills the list, setCurrent lines the position up with the track being played, and
 * getNext asks the active Looper2 for a new index, then reads the track at that index modulo the
 * list size. changeLooperType cycles the strategy from LIST to RANDOM to SINGLE and back to LIST,
 * and play starts in LIST mode.
 */
package com.draretec.voice.voice.lib.utils

import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import kotlin.random.Random

object MusicManager {

    enum class LooperType { SINGLE, LIST, RANDOM }

    private val musicList = mutableListOf<MusicFile>()
    /**
     * The index is not wrapped when stored: ListLooper keeps adding one and getNext applies the
     * modulo only on lookup, so with 3 tracks an index of 4 plays track 1.
     */
    private var currentIndex = 0
    private var currentEvent: MusicPlayEvent? = null

    private var currentMusic: MusicFile? = null

    private var looper : Looper2 = ListLooper()

    fun setMusicList(list: List<MusicFile>) {
        musicList.clear()
        musicList.addAll(list)
    }

    fun setCurrent(event: MusicPlayEvent?) {
        currentEvent = event
        if (event != null) {
            // Scans the whole list, so with duplicate mediaIds the last match wins; if none
            // matches, the previous index is kept.
            musicList.forEachIndexed { index, musicFile ->
                if (event.file?.mediaId == musicFile.mediaId) {
                    currentIndex = index
                }
            }
        } else {
            // With -1, the next list step lands on 0, and SingleLooper also maps it to 0.
            currentIndex = -1
        }
    }

    fun getCurrent() = currentEvent

    fun getNext(force : Boolean = false): MusicFile? {
        if (musicList.size == 0) {
            currentMusic = null
        } else {
            // force 时不看当前循环模式，按列表顺序取下一首
            currentIndex = if(force){
                ListLooper().next(currentIndex)
            }else{
                looper!!.next(currentIndex)
            }
            currentMusic = musicList.getOrNull(currentIndex % musicList.size)
        }
        return currentMusic
    }

    fun changeLooperType(): LooperType {
        looper = looper.changeType()
        return getLooperType()
    }
    fun getLooperType() : LooperType {
        return looper.getType()
    }

    fun clear() {
        musicList.clear()
        currentIndex = 0
        currentEvent = null
        currentMusic = null
    }

    private interface Looper2 {
        fun next(current: Int) : Int
        fun changeType() : Looper2
        fun getType() : LooperType
    }

    private class ListLooper : Looper2 {
        override fun next(current: Int): Int {
            return (current + 1)
        }

        override fun changeType(): Looper2 {
            return RandomLooper()
        }

        override fun getType(): LooperType {
            return LooperType.LIST
        }
    }

    private class SingleLooper : Looper2 {
        override fun next(current: Int): Int {
            return if (current < 0) 0 else current
        }

        override fun changeType(): Looper2 {
            return ListLooper()
        }

        override fun getType(): LooperType {
            return LooperType.SINGLE
        }

    }

    private class RandomLooper : Looper2 {
        override fun next(current: Int): Int {
            // Draws again until the result differs from the current index; with one track the loop
            // is skipped and 0 is returned.
            var type = Random.nextInt(musicList.size)
            while (type == current && musicList.size > 1) {
                type = Random.nextInt(musicList.size)
            }
            return type
        }

        override fun changeType(): Looper2 {
            return SingleLooper()
        }

        override fun getType(): LooperType {
            return LooperType.RANDOM
        }

    }
}
