/*
 * Builds and returns the network calls for a user's wallet, props, levels, tasks and moments, all
 * through the inherited apiService that BaseApi sets up for MineService. Most methods pass their
 * arguments through unchanged. The two moment methods instead build a map of form fields keyed by
 * name; the first also builds a list of file parts. What they send depends on the action string:
 * "add" sends the content, the position and the media, and "del" sends the moment id.
 */
package com.draretec.voice.voice.lib.api.impl

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.draretec.voice.mine.utils.FileProgressRequestBody
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.service.MineService
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * A single shared object; each method reads apiService from BaseApi, which is given MineService's
 * class here.
 */
object MineServiceImpl : BaseApi<MineService>(serviceClass = MineService::class.java) {

    /**
     * Page number and size are sent as given; no range check is done here.
     */
    fun getCoinInComeList(pageNum: Int, pageSize: Int) = apiService.getCoinInComeList(pageNum, pageSize)

    fun getCoinOutComeList(pageNum: Int, pageSize: Int) = apiService.getCoinOutComeList(pageNum, pageSize)

    fun getShineInComeList(pageNum: Int, pageSize: Int) = apiService.getShineInComeList(pageNum, pageSize)

    fun getShineOutComeList(pageNum: Int, pageSize: Int) = apiService.getShineOutComeList(pageNum, pageSize)

    fun getMyWallet() = apiService.getMyWallet()

    fun getMyShine() = apiService.getMyShine()

    fun getPropList(category_id: Int) = apiService.getPropList(category_id)

    /**
     * Price and duration go to the server unchecked; any balance or limit rule is left to the
     * server.
     */
    fun doPropBuy(propid: Int, price: Int, duration: Int) = apiService.doPropBuy(propid, price, duration)

    fun doGivePropBuy(propid: Int, price: Int, duration: Int, rcvuserid: Int) = apiService.doGivePropBuy(propid, price, duration, rcvuserid)

    fun getMyProp(category_id: Int) = apiService.getMyProp(category_id)

    fun setUserPropAvatarbox(propid: Int) = apiService.setUserPropAvatarbox(propid)

    fun setUserPropvhicle(propid: Int) = apiService.setUserPropvhicle(propid)

    fun setUserPropAvatarboxCancel() = apiService.setUserPropAvatarboxCancel()

    fun setUserPropvhicleCancel() = apiService.setUserPropvhicleCancel()

    fun getPrivileges() = apiService.getPrivileges()

    fun getLevels() = apiService.getLevels()

    fun getAnchorLevel() = apiService.getAnchorLevels()

    fun getDailyTasks() = apiService.getDailyTasks()

    /**
     * Callers whose task type needs no gift or anchor can omit them, and those fields are then
     * sent as 0.
     */
    fun reportTask(taskType: Int, giftId: Int = 0, giftNum: Int = 0, anchorID: Int = 0) = apiService.reportTask(taskType, giftId, giftNum, anchorID)

    fun getReward(taskId: Int) = apiService.getReward(taskId)

    /**
     * Sends the media as file parts, while createMomentWithUrl sends media paths as text fields.
     * Each media file is read from its compressPath.
     */
    fun createMoment(action: String, momentId: String = "", content: String = "", position: String = "", uploadFiles: List<LocalMedia> = emptyList(),
                     cover: String? = "", uploadProgressListener: FileProgressRequestBody.ProgressListener? = null): Observable<HttpResponse<String>> {
        val map = HashMap<String, RequestBody>()
        // The action field is sent for every action; for an action other than "add" or "del" it is
        // the only field in the map.
        val actionBody = RequestBody.create(MediaType.parse("multipart/form-data"), action)
        map["action"] = actionBody
        val uploadFileParts = mutableListOf<MultipartBody.Part>()
        if (action == "add") {
            val contentBody = RequestBody.create(MediaType.parse("multipart/form-data"), content)
            map["content"] = contentBody
            // An empty position leaves the field out rather than sending an empty value.
            if (position.isNotEmpty()) {
                val mContentPositionRb = RequestBody.create(MediaType.parse("multipart/form-data"), position)
                map["position"] = mContentPositionRb
            }
            if (uploadFiles.isNotEmpty()) {
                // Part names come from the position in the list: a picture at index 0 is "pic1"
                // and one at index 2 is "pic3". A video part is always named "video".
                uploadFiles.forEachIndexed { index, value ->
                    val file = File(value.compressPath)
                    // videos report upload progress when a listener is given
                    if (PictureMimeType.isVideo(value.pictureType) && uploadProgressListener != null) {
                        // This body is given the file's picture type and the listener, so the
                        // listener can follow this file's upload.
                        val fileRb = FileProgressRequestBody(file, value.pictureType, uploadProgressListener)
                        val filePart = MultipartBody.Part.createFormData(if (PictureMimeType.isVideo(value.pictureType)) "video" else "pic" + (index + 1), value.compressPath, fileRb)
                        uploadFileParts.add(filePart)
                        // A cover that is null or empty adds no part. Otherwise it goes in as a
                        // "video_cover" part, with its path as the filename and a MIME type worked
                        // out from the file.
                        cover?.let {
                            if (it.isNotEmpty()) {
                                val coverFile = File(it)
                                val coverFileRb = RequestBody.create(MediaType.parse(PictureMimeType.fileToType(coverFile)), coverFile)
                                val coverFilePart = MultipartBody.Part.createFormData("video_cover", cover, coverFileRb)
                                uploadFileParts.add(coverFilePart)
                            }
                        }
                    } else {
                        // Pictures, and videos with no listener, are sent as plain file bodies
                        // whose MIME type comes from PictureMimeType.fileToType.
                        val fileRb = RequestBody.create(MediaType.parse(PictureMimeType.fileToType(file)), file)
                        val filePart = MultipartBody.Part.createFormData(if (PictureMimeType.isVideo(value.pictureType)) "video" else "pic" + (index + 1), value.compressPath, fileRb)
                        uploadFileParts.add(filePart)
                    }
                }
            }
        } else if (action == "del") {
            // Deleting needs only the moment id; content, position and media are ignored for
            // "del".
            val momentIdRb = RequestBody.create(MediaType.parse("multipart/form-data"), momentId)
            map["momentid"] = momentIdRb
        }
        // The text fields and the file parts go together, with the parts as an array, to
        // apiService.createMomentWithUrl.
        return apiService.createMomentWithUrl(map, uploadFileParts.toTypedArray())
    }

    /**
     * Media here are strings sent as plain text fields, so no file is read and no progress is
     * reported.
     */
    fun createMomentWithUrl(action: String, momentId: String = "", content: String = "", position: String = "", uploadFileUrls: List<String> = emptyList()): Observable<HttpResponse<String>> {
        val map = HashMap<String, RequestBody>()
        val actionBody = RequestBody.create(MediaType.parse("multipart/form-data"), action)
        map["action"] = actionBody
        if (action == "add") {
            val contentBody = RequestBody.create(MediaType.parse("multipart/form-data"), content)
            map["content"] = contentBody
            if (position.isNotEmpty()) {
                val mContentPositionRb = RequestBody.create(MediaType.parse("multipart/form-data"), position)
                map["position"] = mContentPositionRb
            }
            if (uploadFileUrls.isNotEmpty()) {
                uploadFileUrls.forEachIndexed { index, value ->
                    val key = "pic" + (index + 1)
                    val valueRb = RequestBody.create(MediaType.parse("multipart/form-data"), value)
                    map[key] = valueRb
                }
            }
        } else if (action == "del") {
            val momentIdRb = RequestBody.create(MediaType.parse("multipart/form-data"), momentId)
            map["momentid"] = momentIdRb
        }
        return apiService.createMoment(map)
    }

    fun momentCommentStateModify(type: String, momentid: Int) = apiService.momentCommentStateModify(type, momentid)

    /**
     * When called with no arguments, this fetches the first page of 10 entries.
     */
    fun getMomentMsgList(pageNum: Int = 1, pageSize: Int = 10) = apiService.getMomentMsgList(pageNum, pageSize)

    fun getMomentLikeList(momentId: Int, pageNum: Int = 1, pageSize: Int = 10) = apiService.getMomentLikeList(momentId, pageNum, pageSize)
}
