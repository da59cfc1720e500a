/*
 * Declares the HTTP calls behind the user's own area of the app: posting moments and changing
 * their interaction settings, listing likes and interaction messages, reporting and claiming daily
 * tasks, reading wallet balances and paged coin and shine income and outcome histories, buying,
 * gifting, equipping and removing props, and fetching privilege and level descriptions. Retrofit
 * turns each annotated method into a request, and the request is sent only when the returned
 * RxJava Observable is subscribed. Every result arrives wrapped in HttpResponse. Paged lists take
 * a pagenum and a pagesize query. Paths starting with a slash resolve from the base URL's host
 * root, and a path without one resolves against the base URL's own path.
 */
package com.draretec.voice.voice.lib.api.service

import com.draretec.voice.mine.bean.AnchorLevelsBean
import com.draretec.voice.mine.bean.DetailListBean
import com.draretec.voice.mine.bean.DressPropBean
import com.draretec.voice.mine.bean.DressPropResult
import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.MomentLikeListBean
import com.draretec.voice.mine.bean.MomentMsgListBean
import com.draretec.voice.mine.bean.MyPropResult
import com.draretec.voice.mine.bean.MyShineBean
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.bean.TasksResult
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

import kotlin.jvm.JvmSuppressWildcards

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Retrofit must create this interface with an RxJava call adapter registered, or the Observable
 * return types are rejected. In the moment-posting methods, JvmSuppressWildcards keeps the map's
 * value type as plain RequestBody, so each map entry becomes a named multipart part. The version
 * with files also sends the array's parts alongside them. doPropBuy and doGivePropBuy both call
 * the same buy path, and only the extra rcvuserid query tells a gift apart from a purchase for
 * oneself. Calls typed with Nothing or Void carry no usable data, so callers can rely only on the
 * response's status.
 */
interface MineService {

    //发布动态
    @Multipart
    @POST("/ucenter/moment/usermoment")
    fun createMoment(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<HttpResponse<String>>

    //发布带文件的动态
    @Multipart
    @POST("/ucenter/moment/usermomentV2")
    fun createMomentWithUrl(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part uploadFiles: Array<MultipartBody.Part>): Observable<HttpResponse<String>>

    //修改动态是否可以评论、点赞、转发的状态
    @GET("/ucenter/moment/interactstatusmodify")
    fun momentCommentStateModify(@Query("type") type: String, @Query("momentid") momentid: Int): Observable<HttpResponse<Nothing>>

    /**
     * 查看动态点赞列表
     */
    @GET("ucenter/moment/listmomentlike")
    fun getMomentLikeList(@Query("momentid") momentId: Int,
                          @Query("pagenum") pagenum: Int,
                          @Query("pagesize") pageSize: Int): Observable<HttpResponse<MomentLikeListBean>>

    /**
     * 查看动态点赞评论列表
     */
    @GET("/ucenter/moment/listinteractive")
    fun getMomentMsgList(
            @Query("pagenum") pagenum: Int,
            @Query("pagesize") pageSize: Int): Observable<HttpResponse<MomentMsgListBean>>

    /**
     * 提交每日任务完成记录
     */
    @GET("/sales/dailytask/log")
    fun reportTask(
            @Query("task_type") taskType: Int,
            @Query("giftid") giftId: Int,
            @Query("giftnum") giftNum: Int,
            @Query("anchor_id") anchorID: Int
    ): Observable<HttpResponse<Void>>

    // 查询我的钱包信息接口
    @GET("/sales/wallet")
    fun getMyWallet(): Observable<HttpResponse<MyWalletBean>>

    //取消头像框道具使用
    @GET("/ucenter/userprop/avatarbox/cancel")
    fun setUserPropAvatarboxCancel(): Observable<HttpResponse<ActionResult>>

    /**
     * 使用头像框道具
     */
    @GET("/ucenter/userprop/avatarbox")
    fun setUserPropAvatarbox(
            @Query("propid") propid: Int): Observable<HttpResponse<ActionResult>>

    /**
     * 鞋币收入
     */
    @GET("/sales/wallet/coin/income")
    fun getCoinInComeList(
            @Query("pagenum") pageNum: Int,
            @Query("pagesize") pageSize: Int
    ): Observable<HttpResponse<DetailListBean>>

    //取消座驾道具使用
    @GET("/ucenter/userprop/vehicle/cancel")
    fun setUserPropvhicleCancel(): Observable<HttpResponse<ActionResult>>

    // 获取我的道具接口
    @GET("/sales/prop")
    fun getMyProp(@Query("category_id") category_id: Int): Observable<HttpResponse<MyPropResult>>

    /**
     * 使用座驾道具
     */
    @GET("/ucenter/userprop/vehicle")
    fun setUserPropvhicle(
            @Query("propid") propid: Int): Observable<HttpResponse<ActionResult>>

    /**
     * 鞋币支出
     */
    @GET("/sales/wallet/coin/outcome")
    fun getCoinOutComeList(
            @Query("pagenum") pageNum: Int,
            @Query("pagesize") pageSize: Int
    ): Observable<HttpResponse<DetailListBean>>

    /**
     * 闪钻收入
     */
    @GET("/sales/wallet/shine/income")
    fun getShineInComeList(
            @Query("pagenum") pageNum: Int,
            @Query("pagesize") pageSize: Int
    ): Observable<HttpResponse<DetailListBean>>

    /**
     * 闪钻支出
     */
    @GET("/sales/wallet/shine/outcome")
    fun getShineOutComeList(
            @Query("pagenum") pageNum: Int,
            @Query("pagesize") pageSize: Int
    ): Observable<HttpResponse<DetailListBean>>

    // 获取我的闪钻接口
    @GET("/sales/wallet/shine/incomesum")
    fun getMyShine(): Observable<HttpResponse<MyShineBean>>

    /**
     * 购买道具
     * @param propid 道具id
     * @param price 道具价格
     * @param duration 道具时长
     */
    @GET("/sales/prop/buy")
    fun doPropBuy(
            @Query("propid") propid: Int,
            @Query("price") price: Int,
            @Query("duration") duration: Int
    ): Observable<HttpResponse<DressPropBean>>

    /**
     * 赠送道具
     * @param propid 道具id
     * @param price 道具价格
     * @param duration 道具时长
     * @param rcvuserid 接收人id
     */
    @GET("/sales/prop/buy")
    fun doGivePropBuy(
            @Query("propid") propid: Int,
            @Query("price") price: Int,
            @Query("duration") duration: Int,
            @Query("rcvuserid") rcvuserid: Int
    ): Observable<HttpResponse<DressPropBean>>

    // 查询可购买道具接口
    @GET("/sales/prop/list")
    fun getPropList(@Query("category_id") category_id: Int): Observable<HttpResponse<DressPropResult>>

    // 查询特权信息接口
    @GET("/ucenter/vipright")
    fun getPrivileges(): Observable<HttpResponse<PrivilegesResult>>

    // 查询每日任务接口
    @GET("/sales/dailytask/list")
    fun getDailyTasks(): Observable<HttpResponse<TasksResult>>

    // 获取用户等级说明信息接口
    @GET("/ucenter/level")
    fun getLevels(): Observable<HttpResponse<LevelsResult>>

    // 获取主播等级说明信息接口
    @GET("/ucenter/streamerlevel")
    fun getAnchorLevels(): Observable<HttpResponse<AnchorLevelsBean>>


    // 领取奖励
    @GET("/sales/dailytask/reward")
    fun getReward(@Query("task_id") taskId: Int): Observable<HttpResponse<String>>
}
