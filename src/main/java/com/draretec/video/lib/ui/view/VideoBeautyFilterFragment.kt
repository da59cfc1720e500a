/*
 * initView reads the saved BeautyConfig once. Every slider move or filter tap then changes that
 * one object, applies it to the TuSDK engine and writes it back as JSON. Until setFilterEngine is
 * called, changes are saved but not applied. initView itself applies nothing to the engine; the
 * sliders only start at the saved values.
 */
package com.draretec.video.lib.ui.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.BeautyConfig
import com.draretec.video.lib.bean.FilterConfig
import com.draretec.video.lib.ui.adapter.VideoBeautyFilterAdapter
import com.draretec.video.lib.utils.VideoUtils
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.GsonUtils
import org.lasque.tusdk.api.engine.TuSdkFilterEngine
import org.lasque.tusdk.video.editor.TuSdkMediaEffectData
import org.lasque.tusdk.video.editor.TuSdkMediaFilterEffectData
import org.lasque.tusdk.video.editor.TuSdkMediaSkinFaceEffect

/**
 * The anchor's beauty panel over the camera preview (VideoPersonActivity): smoothing and whitening
 * sliders and the filter list. Each change is saved as BeautyConfig JSON (VideoUtils) and applied
 * to the TuSDK engine at once; the close button hands the screen back through Callback.onClose.
 */
class VideoBeautyFilterFragment : BaseFragment() {

    interface Callback {
        fun onClose()
    }

    /** The filters offered: TuSDK keys, their titles and thumbnails (raw), index for index. */
    class FilterDataHolder {
        /**
         * keys and titles are parallel arrays. A new filter needs an entry in both at the same
         * index, plus a lsq_filter_thumb_ resource named after its key.
         */
        private val keys = arrayOf("Normal", "Fair_1", "Pink_1", "Forest_1", "Olympus_1")
        private val titles = arrayOf("原图", "白皙", "粉嫩", "森系", "胶片")

        fun filterKeys(): Array<String> = keys
        fun filterTitles(): Array<String> = titles
        /**
         * For example, "Forest_1" becomes "lsq_filter_thumb_Forest_1".
         */
        fun filterThumbs(): Array<String> = keys.map { "lsq_filter_thumb_$it" }.toTypedArray()
    }

    companion object {
        /**
         * One holder shared by the class, so the adapter and the tap handler index the same
         * arrays.
         */
        val filterDataHolder = FilterDataHolder()
    }

    private var callback: Callback? = null
    private var filterEngine: TuSdkFilterEngine? = null
    /**
     * Set in initView. save, applySkin and applyFilter run only from listeners registered there,
     * so they never see it unset.
     */
    private lateinit var config: BeautyConfig
    /**
     * Built from the keys alone, so a list position equals the key's index.
     */
    private val adapter = VideoBeautyFilterAdapter(filterDataHolder.filterKeys().toList())

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setFilterEngine(engine: TuSdkFilterEngine) {
        filterEngine = engine
    }

    override fun provideLayout(): Int = R.layout.fragment_video_beauty_filter

    override fun initView(rootView: View) {
        // Falls back to a default BeautyConfig when parsing the saved JSON gives null.
        config = GsonUtils.jsonToBean(VideoUtils.getBeautyConfigJson(), BeautyConfig::class.java) ?: BeautyConfig()
        rootView.findViewById<View>(R.id.video_beauty_btn_close).setOnClickListener { callback?.onClose() }

        val smoothing = rootView.findViewById<SeekBar>(R.id.video_beauty_sb_smoothing)
        val whitening = rootView.findViewById<SeekBar>(R.id.video_beauty_sb_whitening)
        smoothing.progress = config.beauty
        whitening.progress = config.whiten
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes made in code are skipped, so opening the panel neither applies nor saves
                // anything.
                if (!fromUser) return
                // Both sliders share one listener; any bar that is not the smoothing one is taken
                // as whitening.
                if (seekBar === smoothing) config.beauty = progress else config.whiten = progress
                applySkin()
                save()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        smoothing.setOnSeekBarChangeListener(listener)
        whitening.setOnSeekBarChangeListener(listener)

        val list = rootView.findViewById<RecyclerView>(R.id.video_beauty_rv_filter)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        adapter.setCurrentKey(config.filter, false)
        adapter.setOnItemClickListener { _, _, position ->
            // The first entry is the original picture: no filter.
            config.filter = if (position == 0) null else FilterConfig(filterDataHolder.filterKeys()[position])
            adapter.setCurrentKey(config.filter)
            applyFilter()
            save()
        }
    }

    private fun save() {
        // The whole config is written each time, so the last change is the one kept.
        VideoUtils.saveBeautyConfigJson(GsonUtils.toJson(config))
    }

    private fun applySkin() {
        // A new skin effect is built and added on every slider move. Both of its arguments are set
        // from config, so it always carries both sliders' current values.
        val effect = TuSdkMediaSkinFaceEffect(true)
        effect.getFilterArg("whitening").apply {
            setMaxValueFactor(0.8f)
            // A slider value v becomes v * 0.8 / 100; for example, whiten 50 gives 0.4.
            setPrecentValue(config.whiten * 0.8f / 100)
        }
        effect.getFilterArg("smoothing").apply {
            setMaxValueFactor(0.8f)
            setPrecentValue(config.beauty * 0.8f / 100)
        }
        filterEngine?.addMediaEffectData(effect)
        effect.submitParameters()
    }

    private fun applyFilter() {
        // Any filter effect already on the engine is removed first, so at most one filter is
        // active. Choosing the first entry leaves none.
        filterEngine?.removeMediaEffectsWithType(TuSdkMediaEffectData.TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeFilter)
        config.filter?.let {
            val effect = TuSdkMediaFilterEffectData(it.key)
            filterEngine?.addMediaEffectData(effect)
            // The filter's value is read as a percentage and scaled to a fraction; for example, 75
            // gives 0.75.
            effect.getFilterArg("mixied").setPrecentValue(it.value.toFloat() / 100)
            effect.submitParameters()
        }
    }
}
