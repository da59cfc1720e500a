/*
 * Shows a paged list of prize records for a channel in a bottom sheet, fetched through GameModel.
 * showDialog stores the channel, clears the shared data list, resets pageNumber to 1 and requests
 * the first page. The adapter's load-more listener increments pageNumber and requests the next
 * page for the stored channel. Each successful response appends to data, the same list the adapter
 * was built with. A failure on a later page rolls pageNumber back so that page can be requested
 * again.
 */
package com.melvetro.android.gameLib.dialog

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.melvetro.android.gameLib.R
import com.melvetro.android.gameLib.adapter.BeeGamePrizeListAdapter
import com.melvetro.android.gameLib.model.GameModel
import com.hyphenate.util.DensityUtil
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

class BeeGamePrizelistDialog(context: Context):BottomSheetDialog(context){
    private lateinit var recyclerView:RecyclerView
    private lateinit var titleView:TextView
    private lateinit var noDataTipView: TextView
    private lateinit var adapter: BeeGamePrizeListAdapter
    /**
     * Set only by showDialog; while it is null, load-more requests are skipped.
     */
    private var channel:String? = null
    private val data = mutableListOf<GiftBean>()
    /**
     * The page most recently requested, counting from 1; load-more advances it and a failed later
     * page moves it back.
     */
    private var pageNumber:Int = 1

    private val model: GameModel by lazy { GameModel() }

    init {
        initView()
    }

    private fun initView(){
        val view = LayoutInflater.from(context).inflate(R.layout.layout_beegame_dialog_bottomsheet, null)
        recyclerView = view.findViewById(R.id.layout_beegame_recyclerview)
        titleView = view.findViewById(R.id.layout_beegame_toptitle)
        titleView.text = "中奖记录"
        initRecyclerView()
        setContentView(view)
        setCanceledOnTouchOutside(true)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        adapter = BeeGamePrizeListAdapter(data)
        adapter.bindToRecyclerView(recyclerView)

        adapter.setOnLoadMoreListener({
            ++pageNumber
            channel?.let {
                getHoneyPrizeList(it, pageNumber.toString())
            }
        },recyclerView)

        val view =  LayoutInflater.from(context).inflate(R.layout.beegame_nodata_layout, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        noDataTipView = view.findViewById(R.id.beegame_prizelist_nodata_tip)
        noDataTipView.text = "暂无中奖记录，快去采蜜吧"
        adapter.setEmptyView(view)


    }

    /**
     * pagenum arrives as a string and is parsed back with toInt for the page checks below, so it
     * must be numeric.
     */
    private fun getHoneyPrizeList(channel: String, pagenum:String){
        val pageSize = 20
        model.getHoneyPrizeRecordList(channel, pagenum, pageSize.toString())
                .subscribe(
                        Consumer<HttpResponse<GiftListResult>> { resp ->
                            resp.data?.list?.let { list ->
                                data.addAll(list)
                                adapter.setNewData(data)

                                // Only later pages end load-more on a short page: with pageSize
                                // 20, page 3 returning 7 items ends it, while a first page of 7
                                // items does not.
                                if (list.size < pageSize && pagenum.toInt() > 1){
                                    adapter.loadMoreEnd()
                                }

                                adapter.notifyDataSetChanged()

                                var layoutParams = recyclerView.layoutParams
                                // Once any list arrives, the list height is fixed at 315 dp.
                                layoutParams.height = DensityUtil.dip2px(context, 315)
                                recyclerView.layoutParams = layoutParams
                            }
                            // A response with no list, on any page, also ends load-more.
                            if (resp.data?.list == null) {
                                adapter.loadMoreEnd()
                            }
                        }
                , Consumer<Throwable> { e ->
                            if (e is ApiException) {
                                // Only ApiException failures reach the user as a toast, with a
                                // fixed message for the balance code; every failure is logged.
                                when (e.code) {
                                    // balance not enough
                                    GiftServiceImpl.ERROR_CODE_BALANCE_INSU -> {
                                        ToastUtils2.showToast("余额不足，请去充值")
                                    }
                                    else -> {
                                        ToastUtils2.showToast(e.message)
                                    }
                                }
                            }
                            if (pagenum.toInt() > 1) {
                                // The rollback applies only if pageNumber still equals the failed
                                // page: if load-more moved it to 3 and page 3 fails, it goes back
                                // to 2, so the next load-more asks for page 3 again.
                                if (pageNumber == pagenum.toInt()) --pageNumber
                                adapter.loadMoreFail()
                            }
                            LogUtils2.e(e)
                        })
    }

    fun showDialog(channel: String){
        this.channel = channel
        data.clear()
        pageNumber = 1
        // channel was just assigned, so orEmpty here yields the given value.
        getHoneyPrizeList(this.channel.orEmpty(), "1")
        show()
    }
}
