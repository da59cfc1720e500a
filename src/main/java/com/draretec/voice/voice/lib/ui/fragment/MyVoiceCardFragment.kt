/*
 * Records a spoken voice sample and sends it for voice-type analysis. initView loads the words to
 * read aloud. The first word becomes current and its id is stored on the presenter, and another
 * word can be picked on a result screen. The record button toggles a MediaRecorder that writes AAC
 * to a cache file, asking for microphone permission first. Upload stops any running recording,
 * checks the file and passes it to the presenter with its length in seconds. sendPostedSound then
 * requests the check, checkoutSoundTypeResult shows the types and reveals save, and a successful
 * save finishes the activity.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.SoundTypeResult
import com.draretec.voice.voice.lib.bean.SoundWordBean
import com.draretec.voice.voice.lib.bean.SoundWordResult
import com.draretec.voice.voice.lib.ui.contact.MyVoiceCardContact
import com.draretec.voice.voice.lib.ui.presenter.MyVoiceCardPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * Recording my voice card (from PersonVoiceCardFragment and EditPersonHomeActivity): the word to
 * read aloud (another is picked on SoundWordFragment), the recording, its upload and analysis
 * (MyVoiceCardPresenter), the voice types found, and saving the word to the card.
 */
@Route(path = "/voice/MyVoiceCardFragment")
class MyVoiceCardFragment : BaseMVPFragment<MyVoiceCardPresenter>(), MyVoiceCardContact.View {

    /**
     * Lazy lookups, valid only once the view exists.
     */
    private val titleBar by lazy { findViewById2<TitleLayout>(R.id.my_voice_card_header) }
    private val wordView by lazy { findViewById2<TextView>(R.id.my_voice_card_word) }
    private val recordView by lazy { findViewById2<TextView>(R.id.my_voice_card_record) }
    private val uploadView by lazy { findViewById2<TextView>(R.id.my_voice_card_upload) }
    private val typesView by lazy { findViewById2<TextView>(R.id.my_voice_card_types) }
    private val saveView by lazy { findViewById2<TextView>(R.id.my_voice_card_save) }

    /**
     * The word list from the presenter, which is also handed whole to the picker.
     */
    private val words = ArrayList<SoundWordBean>()
    /**
     * Non-null exactly while a recording runs; the record button uses it to choose between start
     * and stop.
     */
    private var mRecorder: MediaRecorder? = null
    private var mStartTime = 0L
    /**
     * Recorded length in whole seconds, at least 1, set by stopRecord.
     */
    private var mDuration = 0

    /** The recording, in the app's cache. */
    private val voiceFile: File by lazy { File(mActivity.cacheDir, "my_voice_card.aac") }

    override fun provideLayout(): Int = R.layout.fragment_my_voice_card

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        titleBar.setRightLayoutVisibility(View.INVISIBLE)
        titleBar.setTitle(getString(R.string.my_voice_card_record_title))
        titleBar.setOnLeftClickListener(View.OnClickListener { mActivity.finish() })
        findViewById2<View>(R.id.my_voice_card_change).setOnClickListener { pickWord() }
        recordView.setOnClickListener {
            if (mRecorder == null) {
                // requestEach emits one result for the permission. If it is granted, recording
                // starts; otherwise a toast explains why not.
                RxPermissions(mActivity).requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe { if (it.granted) startRecord() else ToastUtils2.showToast(getString(R.string.my_voice_card_no_permission)) }
            } else {
                stopRecord()
            }
        }
        uploadView.setOnClickListener { upload() }
        // Saves whichever word id showWord stored last.
        saveView.setOnClickListener { mPresenter?.SaveSoundtoneWord(mPresenter!!.mSoundWordID) }
        mPresenter?.getSoundtoneWord()
    }

    private fun showWord(word: SoundWordBean) {
        mPresenter?.mSoundWordID = word.id
        // Turns literal backslash-n sequences in the word into real line breaks.
        wordView.text = word.word.replace("\\n", "\n")
    }

    /** SoundWordFragment lists the words; the picked one comes back as "sound_position". */
    private fun pickWord() {
        // With no words loaded there is nothing to pick, so the click is ignored.
        if (words.isEmpty()) return
        val fragment = ARouter.getInstance().build("/voice/SoundWordFragment ").navigation() as BaseFragment
        val bundle = Bundle()
        bundle.putParcelableArrayList("sound_word", words)
        bundle.putString("sound_type", getString(R.string.my_voice_card_pick_word))
        // The result comes back to onActivityResult under REQUEST_WORD.
        BaseFragmentActivity.startForResultFromFragment(this, fragment.javaClass.name, bundle, REQUEST_WORD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WORD && resultCode == Activity.RESULT_OK) {
            // A canceled result or a missing extra leaves the current word unchanged.
            data?.getParcelableExtra<SoundWordBean>("sound_position")?.let { showWord(it) }
        }
    }

    private fun startRecord() {
        try {
            // MediaRecorder requires this order: source, format, encoder and file are set before
            // prepare, and prepare comes before start.
            mRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(voiceFile.absolutePath)
                prepare()
                start()
            }
            // The start time is taken only after start succeeds; stopRecord derives the duration
            // from it.
            mStartTime = System.currentTimeMillis()
            recordView.setText(R.string.my_voice_card_stop)
        } catch (e: Exception) {
            LogUtils2.e("record error $e")
            // On failure the partly set-up recorder is released and cleared, so the next tap
            // starts again from scratch.
            mRecorder?.release()
            mRecorder = null
        }
    }

    private fun stopRecord() {
        mRecorder?.also {
            try {
                // stop throws a RuntimeException when no valid data was recorded. The exception is
                // logged and the recorder is still released.
                it.stop()
            } catch (e: RuntimeException) {
                LogUtils2.e("record stop error $e")
            }
            it.release()
        }
        mRecorder = null
        // Elapsed milliseconds are divided by 1000 and floored, then raised to at least 1: 2400 ms
        // gives 2, and 300 ms gives 1.
        mDuration = Math.max(1, ((System.currentTimeMillis() - mStartTime) / 1000).toInt())
        recordView.setText(R.string.my_voice_card_record)
    }

    /** Uploads the recording with the profile's kept photos; the presenter then posts it for analysis. */
    private fun upload() {
        // A running recording is stopped first, so the file is complete and mDuration is set.
        if (mRecorder != null) stopRecord()
        // An absent or empty file means nothing has been recorded yet.
        if (!voiceFile.exists() || voiceFile.length() == 0L) {
            ToastUtils2.showToast(getString(R.string.my_voice_card_no_record))
            return
        }
        val user = SPManager.getCurrentUserInfo()
        typesView.text = getString(R.string.my_voice_card_analysing)
        // The three stored photo urls are passed back unchanged, or empty when missing. The other
        // fields are blank, followed by the voice file path and its duration.
        mPresenter?.userInfoUpdateExt(user?.photo_imgurl1 ?: "", user?.photo_imgurl2 ?: "", user?.photo_imgurl3 ?: "",
                "", "", "", "", voiceFile.absolutePath, mDuration.toString())
    }

    override fun refreshUserInfo(userBean: SyUserBean) {
        LogUtils2.d("voice card user ${userBean.userid} ${userBean.voice_url}")
    }

    override fun showSoundtoneWordList(result: SoundWordResult) {
        words.clear()
        result.list?.let { words.addAll(it) }
        // The first word is shown by default.
        if (words.isNotEmpty()) showWord(words[0])
    }

    override fun sendPostedSound() {
        // The check uses the presenter's mBtid.
        mPresenter?.getSoundtoneCheck(mPresenter!!.mBtid)
    }

    override fun checkoutSoundTypeResult(result: SoundTypeResult) {
        // The types are joined with two spaces; a null list gives empty text.
        typesView.text = result.list.orEmpty().joinToString("  ")
        saveView.visibility = View.VISIBLE
    }

    override fun onSoundtoneWordSaved() {
        ToastUtils2.showToast(getString(R.string.my_voice_card_saved))
        mActivity.finish()
    }

    override fun hideLoading() {
        typesView.text = ""
    }

    override fun onDestroyView() {
        // Releases a recorder that is still running when the view goes away, so the microphone is
        // freed.
        mRecorder?.release()
        mRecorder = null
        super.onDestroyView()
    }

    companion object {
        private const val REQUEST_WORD = 0x31
    }
}
