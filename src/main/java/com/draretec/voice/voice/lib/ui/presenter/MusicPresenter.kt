/*
 * Loads two music lists, the one from MusicModel.getMusicList and the device's local files, and
 * lets the user toggle and save a selection of local files through MusicDbHelper. It also tracks
 * play, pause and resume per track, posting a MusicPlayEvent to EventBus on each tap. While a
 * track plays it polls MessageCenter for position and duration. getMusicLocalList fills
 * localMusicFiles, which clickPosition and saveMusicList then read. currentMusic and lastMusic
 * together pick the next play operation, and timerTask holds the single polling subscription.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.db.MusicDbHelper
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.voice.lib.bean.MusicPlayEvent
import com.draretec.voice.voice.lib.bean.MusicPlayOperation
import com.draretec.voice.voice.lib.ui.contact.MusicContact
import com.draretec.voice.voice.lib.ui.model.MusicModel
import com.draretec.voice.voice.lib.utils.MusicManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * <p>
 * 说明：展示本地音乐
 */
class MusicPresenter : BasePresenter<MusicContact.View>(), MusicContact.Presenter {

    private val model = MusicModel()
    /**
     * Filled only by getMusicLocalList. Until that load succeeds, clickPosition does nothing and
     * saveMusicList works on an empty list.
     */
    private val localMusicFiles: MutableList<MusicFile> = arrayListOf()
    /**
     * Non-null only while a track counts as playing. lastMusic keeps the last started track so
     * that tapping it again resumes it instead of restarting it.
     */
    private var currentMusic: MusicFile? = null
    private var lastMusic: MusicFile? = null
    private var musicPlayEvent: MusicPlayEvent? = null
    private var timerTask: Disposable? = null

    override fun getMusicList() {
        model.getMusicList()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                if (it.isEmpty()) {
                    view?.error("", MusicContact.ErrorType.DATA_NULL)
                } else {
                    // Position -1 passes no tapped row to the view. The list is also stored in
                    // MusicManager, and any current state there is restored so the view matches
                    // ongoing playback.
                    view?.showMusic(it, -1)

                    //设置全局音乐列表
                    MusicManager.setMusicList(it)
                    val event = MusicManager.getCurrent()
                    if (event != null) {
                        view?.showCurrentState(event)
                        initCurrentState(event)
                    }
                }
            }, {
                view?.error(it.message.toString(), MusicContact.ErrorType.DATA_ERROR)
            })
    }

    override fun getMusicLocalList() {
        // zip pairs the first emission of each source, so the result arrives only after both lists
        // have loaded.
        Observable.zip(
            model.getMusicList(),
            model.getMusicListLocal(view!!.getActivityContext()),
            BiFunction<List<MusicFile>, List<MusicFile>, List<MusicFile>> { savedMusic, localMusic ->
                //查看是否已经被选中
                val selectedIds = LinkedHashSet<String>()
                // Putting the ids in a set makes each lookup cheap and collapses duplicates. For
                // example, first list {a, b} and local list {a, c} marks a selected and c not.
                savedMusic.forEach {
                    selectedIds.add(it.mediaId)
                }
                localMusic.forEach {
                    it.selected = selectedIds.contains(it.mediaId)
                }
                localMusic
            }
        )
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // The list is replaced before the empty check, so an empty load also clears any
                // stale selection.
                localMusicFiles.clear()
                localMusicFiles.addAll(it)

                if (it.isEmpty()) {
                    view?.error("", MusicContact.ErrorType.DATA_NULL)
                } else {
                    view?.showMusic(localMusicFiles, -1)
                }
            }, {
                view?.error(it.message.toString(), MusicContact.ErrorType.DATA_ERROR)
            })
    }

    override fun clickPosition(position: Int) {
        // getOrNull ignores positions outside the list, such as -1.
        localMusicFiles.getOrNull(position)?.let {
            it.selected = !it.selected
            view?.showMusic(localMusicFiles, position)
        }
    }

    override fun saveMusicList() {
        view?.loading()
        val list = arrayListOf<MusicFile>()
        localMusicFiles.forEach {
            if (it.selected) {
                list.add(it)
            }
        }

        // The database write runs on the io thread. The result is moved back to the main thread
        // before the view is closed.
        Observable.just(list)
            .subscribeOn(Schedulers.io())
            .map {
                MusicDbHelper.save(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                view?.close()
            }, {
                view?.error(it.message.toString(), MusicContact.ErrorType.OPERATE_ERROR)
            })
    }

    override fun setCurrentMusic(music: MusicFile) {
        // Trace: tapping A gives PLAY (current=A, last=A). Tapping A again gives PAUSE
        // (current=null). Tapping A once more gives RESUME. Tapping B instead gives PLAY and
        // replaces lastMusic.
        if (currentMusic?.mediaId == music.mediaId) {
            //当前正在播放
            currentMusic = null
            musicPlayEvent = MusicPlayEvent(music, MusicPlayOperation.PAUSE)
            stopTimer()
        } else {
            //当前并未播放
            //判断上一次播放的音乐类型
            if (lastMusic?.mediaId == music.mediaId) {
                //上一次播放的也是这首音乐，继续播放
                currentMusic = music
                musicPlayEvent = MusicPlayEvent(music, MusicPlayOperation.RESUME)
                startTimer()
            } else {
                //不同音乐，直接重新开始播放新音乐
                currentMusic = music
                lastMusic = music
                musicPlayEvent = MusicPlayEvent(music, MusicPlayOperation.PLAY)
                startTimer()
            }
        }
        // Every branch above assigns musicPlayEvent, so the view and EventBus always get the event
        // for this tap.
        view?.showCurrentState(musicPlayEvent)
        EventBus.getDefault().post(musicPlayEvent)
    }

    override fun initCurrentState(state: MusicPlayEvent) {
        LogUtils2.log("music", state.toString())
        lastMusic = state.file
        // Any operation other than PAUSE or STOP counts as playing and starts polling. A paused
        // state still sets lastMusic, so the next tap on that file resumes it.
        if (state.operation != MusicPlayOperation.PAUSE && state.operation != MusicPlayOperation.STOP) {
            currentMusic = state.file
            musicPlayEvent = state
            startTimer()
        } else {
            //暂停
            stopTimer()
        }
    }

    override fun removeMusicFile(music: MusicFile) {
        model.deleteMusic(music)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // After a successful delete the whole list is reloaded, which also refreshes
                // MusicManager.
                getMusicList()
            }, {

            })
    }

    override fun setMusicVolume(volume: Int) {
        MessageCenter.setVolume(volume)
    }

    private fun startTimer() {
        // Disposing any earlier subscription first keeps only one polling loop alive.
        stopTimer()
        var playTime = 0
        var totalTime = 0
        // Ticks come from RxJava's computation scheduler and are moved to the main thread before
        // touching the view.
        timerTask = Observable.interval(900, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (musicPlayEvent != null) {
                    playTime = MessageCenter.getCurrentPosition()
                    totalTime = MessageCenter.getDuration()
                    view?.showCurrentPlaying(playTime, totalTime)
                }
            }, {

            })
    }

    private fun stopTimer() {
        if (timerTask?.isDisposed == false) {
            timerTask?.dispose()
        }
        timerTask = null
    }

    override fun detachView() {
        // Polling stops before the view detaches so ticks never reach a view that is gone.
        stopTimer()
        super.detachView()
    }
}
