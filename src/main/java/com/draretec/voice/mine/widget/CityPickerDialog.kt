/*
 * Runs a two-wheel province and city picker. setData fills the province wheel and resets both
 * positions. Every province change, from setData or the wheel, reloads the city wheel with that
 * province's cities and moves the city back to index 0. The two listeners keep provincePosition
 * and cityPosition in step with the wheels, and OK reports them only when both point at real
 * entries.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cncoderx.wheelview.OnWheelChangedListener
import com.cncoderx.wheelview.Wheel3DView
import com.cncoderx.wheelview.WheelView
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.mine.R

/**
 * Picks a province and one of its cities (districts.db, read by the caller) on two wheels, in the
 * same dialog layout as EditInfoSelectDateDialog; the third wheel is hidden. OK reports the two
 * indexes into the lists given to setData.
 */
class CityPickerDialog(context: Context) : AppCompatDialog(context) {

    interface OnCitySelectedListener {
        fun onCitySelected(province: Int, city: Int)
    }

    private val provinceWheel: Wheel3DView
    private val cityWheel: Wheel3DView

    private var provinces: List<String> = emptyList()
    /**
     * Cities are looked up by province name, not by index, so a province missing from the map
     * simply has no cities.
     */
    private var cities: Map<String, List<String>> = emptyMap()
    /**
     * These mirror the wheels' current indexes and go back to 0 whenever their wheel gets new
     * entries.
     */
    private var provincePosition = 0
    private var cityPosition = 0
    private var mCallback: OnCitySelectedListener? = null

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.mine_layout_dialog_select_city, null)
        provinceWheel = rootView.findViewById(R.id.wv_1)
        cityWheel = rootView.findViewById(R.id.wv_2)
        // The shared layout has three wheels; only the first two are used here.
        rootView.findViewById<View>(R.id.wv_3).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.mine_dialog_tv).text = context.getString(R.string.mine_select_city)

        provinceWheel.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                // A new province always resets the city wheel, so cityPosition never points into
                // another province's list.
                provincePosition = newIndex
                showCities()
            }
        })
        cityWheel.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                cityPosition = newIndex
            }
        })
        rootView.findViewById<Button>(R.id.dialog_bt_cancel).setOnClickListener { dismiss() }
        rootView.findViewById<Button>(R.id.dialog_bt_ok).setOnClickListener {
            // A province without cities cannot be chosen.
            if (provincePosition < provinces.size && cityPosition < citiesOf(provincePosition).size) {
                // Example: with provinces [A, B] and cities {A: [a1, a2]}, choosing B gives
                // citiesOf(1) an empty list, so 0 < 0 fails and no callback runs.
                mCallback?.onCitySelected(provincePosition, cityPosition)
            }
            // The dialog closes whether or not a city was reported.
            dismiss()
        }
        setContentView(rootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window exists once super.onCreate has run; its transparent background lets the
        // layout's own background show.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Leaves 20dp of window on each side of the dialog.
        window!!.decorView.setPadding(DensityUtils.DisplayUtils.dpToPx(20f), 0, DensityUtils.DisplayUtils.dpToPx(20f), 0)
    }

    /** The province names and, by name, each province's city names; starts on the first of each. */
    fun setData(provinces: List<String>, cities: Map<String, List<String>>) {
        this.provinces = provinces
        this.cities = cities
        provinceWheel.setEntries(provinces)
        // The wheel is moved back to the first province by code, so provincePosition is reset here
        // and the cities are reloaded directly.
        provinceWheel.setCurrentIndex(0)
        provincePosition = 0
        showCities()
    }

    fun setCallback(callback: OnCitySelectedListener) {
        mCallback = callback
    }

    /**
     * Indexes provinces without a bounds check, so callers compare against provinces.size first.
     */
    private fun citiesOf(province: Int): List<String> = cities[provinces[province]] ?: emptyList()

    private fun showCities() {
        // With no provinces the city wheel is emptied instead of indexing past the list.
        cityWheel.setEntries(if (provincePosition < provinces.size) citiesOf(provincePosition) else emptyList())
        cityWheel.setCurrentIndex(0)
        cityPosition = 0
    }
}
