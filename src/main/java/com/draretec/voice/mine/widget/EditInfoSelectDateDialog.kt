/*
 * Shows a dialog with three wheels for year, month and day, and reports the chosen values as
 * zero-padded strings. The year and month lists are filled once during construction from minYear
 * and maxYear. setWhellviewData then loads those lists into the wheels, attaches the listeners and
 * builds the day list. Changing the year or month rebuilds the day wheel to fit that month's
 * length, and pressing OK reads the three stored positions from their lists. setSelectedDate moves
 * the wheels to a parsed yyyy-MM-dd date.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cncoderx.wheelview.OnWheelChangedListener
import com.cncoderx.wheelview.Wheel3DView
import com.cncoderx.wheelview.WheelView
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.mine.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditInfoSelectDateDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Wheels for year, month and day, in that order, each indexed in step with the matching list
     * below.
     */
    private lateinit var wheelView1: Wheel3DView
    private lateinit var wheelView2: Wheel3DView
    private lateinit var wheelView3: Wheel3DView

    private lateinit var mine_dialog_tv: TextView
    private lateinit var dialog_bt_cancel: Button
    private lateinit var dialog_bt_ok: Button

    /**
     * Indices into yearList, monthList and dayList; monthPosition also serves directly as
     * Calendar's 0-based month.
     */
    private var yearPosition = 0
    private var monthPosition = 0
    private var dayPosition = 0

    private var yearList: MutableList<String> = mutableListOf()
    private var monthList: MutableList<String> = mutableListOf()
    private var dayList: MutableList<String> = mutableListOf()

    /**
     * Bounds for the year list; with these defaults it holds 48 entries, 1960 through 2007.
     */
    private var minYear = 1960
    private var maxYear = 2008

    /**
     * Views and the year and month lists are set up here, so they exist before any public method
     * is called.
     */
    init {
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the default window background and insets the content by 20dp on both sides.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val decorView = window!!.decorView
        decorView.setPadding(DensityUtils.DisplayUtils.dpToPx(20f), 0, DensityUtils.DisplayUtils.dpToPx(20f), 0)
    }

    private fun initView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.mine_layout_dialog_select_city, null)
        wheelView1 = rootView.findViewById(R.id.wv_1)
        wheelView2 = rootView.findViewById(R.id.wv_2)
        wheelView3 = rootView.findViewById(R.id.wv_3)


        mine_dialog_tv = rootView.findViewById(R.id.mine_dialog_tv)
        dialog_bt_cancel = rootView.findViewById(R.id.dialog_bt_cancel)
        dialog_bt_ok = rootView.findViewById(R.id.dialog_bt_ok)

        mine_dialog_tv.text = context.getString(R.string.mine_select_time)

        setContentView(rootView)

        // This only fills the lists; the wheels get no entries until setWhellviewData runs.
        initWheelVeiwData()
    }

    /**
     * Call before showing the dialog or setting a date, since it gives the wheels their entries
     * and builds the first day list.
     */
    fun setWhellviewData() {

        wheelView1.setEntries(yearList)
        wheelView2.setEntries(monthList)

        // Both year and month rebuild the days because a month's length depends on both, e.g.
        // February has 29 days in 2000 and 28 in 2001.
        wheelView1.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                yearPosition = newIndex
                initDayPickerView()
            }
        })
        wheelView2.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                monthPosition = newIndex
                initDayPickerView()
            }
        })
        wheelView3.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int) {
                dayPosition = newIndex
            }
        })

        dialog_bt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        // Sends the three selected strings to the callback, if one is set, then closes the dialog.
        dialog_bt_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
               // dayPosition is clamped whenever the day list is rebuilt, so it stays within
               // dayList.
               mCallback?.onSelectedListener(yearList[yearPosition], monthList[monthPosition], dayList[dayPosition])
                dismiss()
            }
        })
        initDayPickerView()
    }

    fun setMaxYear(maxYear: Int) {
        this.maxYear = maxYear
    }

    fun setMinYear(minYear: Int) {
        this.minYear = minYear
    }

    /**
     * Receives year, month and day as zero-padded strings, e.g. "1990", "05", "09".
     */
    interface Callback {
        fun onSelectedListener(year: String, month: String, day: String)
    }

    private var mCallback: Callback? = null

    fun setCallback(callback: Callback){
        this.mCallback = callback
    }

    /**
     * Year entries run from minYear up to, but not including, maxYear; months run from "01" to
     * "12".
     */
    private fun initWheelVeiwData() {
        for (i in 0 until (maxYear-minYear)) {
            yearList.add(format2LenStr(minYear + i))
        }
        for (j in 0..11) {
            monthList.add(format2LenStr(j + 1))
        }
    }


    /**
     * Pads single digits with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private fun format2LenStr(num: Int): String {
        return if (num < 10) "0$num" else num.toString()
    }

    // Rebuilds the day wheel for the currently selected year and month
    private fun initDayPickerView() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        dayList = ArrayList()
        // yearPosition counts from minYear and monthPosition is 0-based, so with the defaults,
        // positions 40 and 1 mean February 2000, which gives 29 days.
        calendar.set(Calendar.YEAR, minYear + yearPosition)
        calendar.set(Calendar.MONTH, monthPosition)
        // The day was set to 1 before year and month, so a day past the new month's end cannot
        // spill into the next month.
        val dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        for (i in 0 until dayOfMonth){
            dayList.add(format2LenStr(i + 1))
        }

        wheelView3.setEntries(dayList)
        // The wheel keeps its index within the new entries, so the stored position follows it.
        dayPosition = dayPosition.coerceAtMost(dayList.size - 1)
    }

    /**
     * Parses in the default locale and time zone and returns epoch milliseconds, or -1 if parsing
     * fails.
     */
    private fun getLongFromyyyyMMdd(dateStr: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null
        try {
            date = sdf.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date != null) {
            date.time
        } else -1
    }

    /**
     * Empty input is ignored; for "1990-05-09" with the default minYear, the positions become 30,
     * 4 and 8.
     */
    fun setSelectedDate(dateStr: String) {
        if (!TextUtils.isEmpty(dateStr)) {
            val longTime = getLongFromyyyyMMdd(dateStr)
            val calendar = Calendar.getInstance(Locale.CHINA)
            // Only positive times move the wheels, which also skips the -1 failure value.
            if (longTime > 0) {
                calendar.timeInMillis = longTime
                yearPosition = calendar.get(Calendar.YEAR) - minYear
                monthPosition = calendar.get(Calendar.MONTH)
                dayPosition = calendar.get(Calendar.DAY_OF_MONTH) - 1

                wheelView1.setCurrentIndex(yearPosition)
                wheelView2.setCurrentIndex(monthPosition)
                wheelView3.setCurrentIndex(dayPosition)
            }
        }
    }
}
