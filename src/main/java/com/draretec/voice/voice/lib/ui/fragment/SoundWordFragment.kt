/*
 * Shows a list of sound-word entries passed in through the fragment arguments, titled with the
 * sound type. When an entry is tapped, the fragment returns that entry to its host activity as a
 * successful result and closes the activity. initView reads the arguments, configures the header
 * and binds the adapter; the lazy view fields resolve only when initView first uses them.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.SoundWordAdapter
import com.draretec.voice.voice.lib.bean.SoundWordBean

@Route(path = "/voice/SoundWordFragment ")
class SoundWordFragment : BaseFragment() {
    private val tag = SoundWordFragment::class.java.simpleName

    private lateinit var soundWordAdapter: SoundWordAdapter
    private var soundWords: ArrayList<SoundWordBean>? = null

    private var soundType: String? = null

    override fun provideLayout(): Int {
        return R.layout.fragment_sound_word
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()

    }

    override fun initView(rootView: View) {
        Log.e(tag, "initView")
        // The status bar is made transparent and the header background cleared, so the layout
        // draws under the status bar.
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .init()
        header.let {
            it.setRightLayoutVisibility(View.INVISIBLE)
            it.setBackgroundColor(Color.TRANSPARENT)
            it.setLineVisibility(View.GONE)
            it.setOnLeftClickListener(View.OnClickListener {
                mActivity.finish()
            })

            // If the "sound_word" list is absent or the arguments are null, soundWords stays null
            // and no adapter is bound.
            soundWords = arguments?.getParcelableArrayList("sound_word")
            LogUtils2.e(soundWords.toString())
            soundType = arguments?.getString("sound_type","")
            it.setTitle(soundType.toString())
            soundWords?.let { data ->
                if (data.isEmpty()) {
                    // This non-local return leaves initView itself, so an empty list leaves the
                    // RecyclerView without an adapter and soundWordAdapter unassigned.
                    return
                }
                val adapter = SoundWordAdapter(data)
                adapter.bindToRecyclerView(recyclerView)
                adapter.setOnItemClickListener { _, _, position ->
                    val intent = Intent()
                    intent.run {
                        // The position indexes soundWords, the same list given to the adapter, so
                        // the tapped bean is the one sent back under "sound_position".
                        this.putExtra("sound_position", soundWords!![position])
                    }
                    mActivity.setResult(Activity.RESULT_OK, intent)
                    mActivity.finish()
                }
                soundWordAdapter = adapter
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                LogUtils2.e(soundWordAdapter.toString())
            }
        }
    }


    /**
     * The view lookup runs on first access, so it must come after the layout is inflated.
     */
    private val recyclerView: RecyclerView by lazy { findViewById2<RecyclerView>(R.id.sound_word_recyclerview) }
    private val header: TitleLayout by lazy { findViewById2<TitleLayout>(R.id.sound_word_header) }
}
