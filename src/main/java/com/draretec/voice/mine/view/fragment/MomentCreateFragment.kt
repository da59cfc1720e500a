/*
 * Runs the screen for composing and publishing a post: text limited to a maximum length, a
 * horizontal strip of pictures or a single video, and an optional place name taken from a one-shot
 * location fix. initView wires the input, title bar, media adapter and, unless location is
 * disabled app-wide, the location row. Gallery and camera results arrive in onActivityResult,
 * which rewrites uploadPhotoList and the adapter. publishMoment reads that list, the input text
 * and currentLocation. Pictures go straight to a filter call followed by the create call, while a
 * video is first compressed and given a cover image. The state layout's loading flag and
 * uploadingTask are shared by publishing, cancelling and onDestroy.
 */
package com.draretec.voice.mine.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.iceteck.silicompressorr.videocompression.VideoController
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.luck.picture.lib.tools.DoubleUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.lzy.imagepicker.ui.ImageGridActivity
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.IconSelectBottomSheet
import com.draretec.voice.common.util.LocalMediaFactory
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.GridImageAdapter
import com.draretec.voice.mine.utils.FileProgressRequestBody
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.permission.LePermission
import com.draretec.voice.permission.PermissionDialogHelper
import com.draretec.voice.permission.PermissionsListener
import com.draretec.voice.permission.PermissionsReport
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import com.draretec.voice.voice.lib.constant.MineConstant

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.mine_fragment_moment_create.*

/**
 * 发布动态页
 */
@Route(path = "/mine/MomentCreateFragment")
class MomentCreateFragment : BaseFragment() {

    // Lazy so the lookup happens only once the view exists; initLocation is the only code that
    // touches it, to make the row visible.
    private val locationContainer: View by lazy { findViewById2<View>(R.id.location_container) }

    // Holds the address picker last opened by showSelectAddressFragment; each open replaces it
    // with a new instance.
    private var addressFragment: SelectAddressFragment? = null

    // Last fix from the location client, or null after the user clears it. It counts as usable
    // only when errorCode is 0, which is the same test used for opening the address picker and for
    // sending a place name.
    private var currentLocation: AMapLocation? = null
    // Created in initView and stopped in onDestroy, so onDestroy depends on initView having run.
    private lateinit var client: AMapLocationClient

    private lateinit var inputView: EditText
    // Null when location is disabled app-wide, because only initLocation assigns it; the safe
    // calls on it cover that case.
    private var locationLayout: TextView? = null
    private lateinit var disableLocation: View

    private var mIconSelectBottomSheet: IconSelectBottomSheet? = null

    // Media to upload, shared with GridImageAdapter through setList. A gallery result replaces it,
    // a camera result appends to it, and the video delete button removes its first item. Each
    // change is followed by setList and notifyDataSetChanged.
    private var uploadPhotoList: MutableList<LocalMedia> = ArrayList()
    // Upper bound passed to both the adapter and the gallery picker, so neither lets more than 9
    // items be chosen.
    private var maxSelectNum = 9
    private lateinit var recyclerView: RecyclerView

    // Subscription of the current publish chain; it is disposed before a new publish, when the
    // user cancels a video upload, and in onDestroy.
    private var uploadingTask: Disposable? = null

    override fun provideLayout(): Int {
        return R.layout.mine_fragment_moment_create
    }

    override fun initView(rootView: View) {

        // The client must exist before initLocation, because the location row's click path ends in
        // locatePosition, which uses it.
        client = AMapLocationClient(activity)

        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler)
        disableLocation = rootView.findViewById(R.id.disable_location)

        initInput()
        initTitle()

        // The adapter receives the add-picture listener, which opens the camera/gallery sheet, and
        // shows at most maxSelectNum items.
        val mAdapter = GridImageAdapter(activity!!, onAddPicClickListener)
        mAdapter.setList(uploadPhotoList)
        mAdapter.setMaxSelectNum(maxSelectNum)
        mAdapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                showFullscreenPhoto(position)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // onActivityResult later reads this adapter back with a cast to GridImageAdapter, so it
        // must stay that type.
        recyclerView.adapter = mAdapter

        (0 until recyclerView.itemDecorationCount).forEach { _ ->
            recyclerView.removeItemDecorationAt(0)
        }

        // Adds 8dp to the right of every item. The removal loop just above clears any decorations
        // already present, so running initView again does not stack the spacing.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.right = DensityUtils.dp2px(8f)
            }
        })

        // When location is disabled the row stays in its layout visibility, locationLayout stays
        // null, and posts are sent with an empty place name.
        if (!BaseApplication.isLocationDisabled()) {
            initLocation()
        }
    }

    private fun initInput() {
        // Uses view!!, so this must run after the fragment's view is created, as it does from
        // initView.
        view!!.findViewById<EditText>(R.id.content).run {
            inputView = this
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MineConstant.CREATE_MOMENT_MAX_CONTENT_LENGTH))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(edit: Editable?) {
                    // Shows how many characters remain. With a limit of 200 and 35 characters
                    // typed, the text reads 还能输入165个字符. The LengthFilter keeps the result from
                    // going below zero.
                    input_count.text = "还能输入${MineConstant.CREATE_MOMENT_MAX_CONTENT_LENGTH - (edit?.length ?: 0)}个字符"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    private fun initTitle() {
        (activity as BaseFragmentActivity).getTitleLayout().apply {
            findViewById<TextView>(R.id.title)?.run {
                textSize = 16f
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            }

            findViewById<TextView>(R.id.left_text)?.run {
                textSize = 14f
                setTextColor(activity!!.resources.getColor(R.color.title_left_text_color))
            }

            findViewById<TextView>(R.id.right_text)?.run {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.bg_publish_moment)
                setTextColor(activity!!.resources.getColor(R.color.white))
                textSize = 12f
                setPadding(DensityUtils.dp2px(16f), DensityUtils.dp2px(3f), DensityUtils.dp2px(16f), DensityUtils.dp2px(3f))
            }

            setLeftText("取消")
            setRightText("发布")
            setTitle("发布动态")

            // The center click listener of the title layout starts publishing. The
            // fast-double-click guard drops a second tap that follows too quickly, so two publish
            // chains are not started.
            setOnCenterClickListener(View.OnClickListener {
                if (DoubleUtils.isFastDoubleClick()) {
                    return@OnClickListener
                }
                publishMoment()
            })

            // Cancel simply closes the activity without setting a result, so the caller sees no
            // RESULT_OK.
            setOnLeftClickListener(View.OnClickListener {
                activity?.finish()
            })
        }
    }

    // Changes the title bar's right text, which serves as the publish button label, for example
    // 压缩中 or 发布中. It does nothing once the fragment is detached.
    private fun setPublishBtn(
            text: String,
            needPost: Boolean
    ) {
        if (activity == null) {
            return
        }

        (activity as BaseFragmentActivity).getTitleLayout().run {
            // When true, the text change is queued with post rather than applied at once.
            // getNetworkOperation uses this because it can be invoked from inside the Rx chain of
            // the video path.
            if (needPost) {
                this.post { this.setRightText(text) }
            } else {
                this.setRightText(text)
            }
        }
    }

    // The state layout's loading flag serves as the busy marker for publishing. Cancelling and
    // onDestroy read it to decide whether there is work to stop.
    private fun isUploading() = stateLayout.isLoading

    // Needs a network connection and at least some text or media. Otherwise it returns early,
    // silently for no network and with a toast for empty content.
    private fun publishMoment() {
        if (!NetworkUtils2.isNetworkAvailable()) return

        if (inputView.text.toString().isEmpty() && uploadPhotoList.isEmpty()) {
            ToastUtils2.showToast("请输入要发表的内容或者图片")
            return
        }

        // Refuses to start while loading is shown, so a publish already in flight is not
        // duplicated.
        if (stateLayout.isLoading) return

        uploadingTask?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        stateLayout.isLoading = true
        // Chooses the path. If any item is a video the video path runs; otherwise every item is
        // uploaded as a picture.
        val video = uploadPhotoList.firstOrNull { PictureMimeType.isVideo(it.pictureType) }
        if (video == null) {
            LogUtils2.debug("createMoment", "上传图片...")
            // Picture path: getNetworkOperation with no cover runs the filter check and then the
            // create call.
            uploadingTask =
                    BaseHttpLoader.observeSync(
                            getNetworkOperation()
                    ).subscribe(
                            { response ->
                                stateLayout.hideLoading()

                                // On success the activity returns RESULT_OK, and the picture
                                // selector's cache directory is cleared. The error handler clears
                                // it as well.
                                ToastUtils2.showToast("发布成功!")
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()

                                PictureFileUtils.deleteCacheDirFile(context)
                            },
                            { e ->
                                setPublishBtn("发布", false)
                                stateLayout.hideLoading()

                                if (e is ApiException) {
                                    // Only the content-filter rejection shows the server's own
                                    // message; every other failure gets the generic retry toast.
                                    if (e.code == MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_FILTER_FAIL) {
                                        ToastUtils2.showToast(e.message)
                                    } else {
                                        ToastUtils2.showToast("发布失败，请稍后重试")
                                    }
                                } else {
                                    ToastUtils2.showToast("发布失败，请稍后重试")
                                }

                                LogUtils2.debug("createMoment", "create moment fail :" + e.localizedMessage)

                                PictureFileUtils.deleteCacheDirFile(context)
                            })
        } else {
            // Video path: only this one item is compressed, and a cover image is taken from it.
            val mVideoFile = File(video.path)
            Log.d("createMoment", "上传视频...")
            Log.d("createMoment", "开始压缩视频...视频位于${mVideoFile.path},大小:${mVideoFile.length()}")
            // The label switches to 压缩中 only when the file needs compression, but compressVideo
            // below is called in both cases.
            if (LocalMediaFactory.needsCompress(mVideoFile)) {
                setPublishBtn("压缩中", false)
            }

            // Reports failure through onError with an ApiException whose code the error handler
            // recognises. On success it records the compressed file as the item's compressPath.
            val compress = Observable.create<String> { emitter ->
                val result = LocalMediaFactory.compressVideo(video.path, object : VideoController.CompressProgressListener {
                    override fun onProgress(percent: Float) {
                        // Compression progress is drawn as the secondary progress, while upload
                        // progress uses the primary value. percent is truncated, so 42.7 becomes
                        // 42.
                        progress.secondaryProgress = percent.toInt()
                        LogUtils2.debug("createMoment", "压缩进度:$percent")
                    }
                })
                // A failed or cancelled result, or one with an empty output path, counts as
                // failure. The cancelled flag selects the user-cancel code, so the handler shows
                // 取消视频压缩 instead of the processing-failed message.
                if (!result.success || result.outputPath.isEmpty()) {
                    LogUtils2.debug("createMoment", "压缩视频失败")
                    emitter.onError(
                            if (result.cancelled) {
                                ApiException(MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_USERCANCEL, "取消视频压缩")
                            } else {
                                ApiException(MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_FAIL, "视频处理失败，请稍后重试")
                            }
                    )
                } else {
                    val file = File(result.outputPath)
                    LogUtils2.debug("createMoment", "压缩视频成功,视频位于${file.path},大小:${file.length()}\n原始视频位于${mVideoFile.path},大小:${mVideoFile.length()}")
                    //最终文件视频小于10m
                    if (file.length() > 10 * 1024 * 1024) {
                        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so a compressed file
                        // of 10,485,761 bytes is rejected with the too-big code.
                        emitter.onError(
                                ApiException(MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_TOO_BIG, "视频过大，无法上传")
                        )
                    }
                    video.compressPath = result.outputPath
                }
            }

            // Emits the cover image path for the video, using an empty string if none is produced.
            // That value becomes the cover argument of getNetworkOperation.
            val getCover = Observable.create<String> {
                val cover = LocalMediaFactory.getPhotoPath(context!!, video.path)
                it.onNext(cover.orEmpty())
            }

            // Merges both sources and runs getNetworkOperation for each value emitted. An error
            // from either source ends the merged stream and goes to the error handler.
            uploadingTask = BaseHttpLoader.observeSync(
                    Observable.merge(compress, getCover).flatMap { getNetworkOperation(it) }
            ).subscribe(
                    {
                        stateLayout.hideLoading()

                        ToastUtils2.showToast("发布成功!")
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()

                        // On the video path, success and failure both clear LocalMediaFactory's
                        // cache rather than the picture selector's directory.
                        LocalMediaFactory.clearCache()
                    },
                    { e ->
                        setPublishBtn("发布", false)
                        stateLayout.hideLoading()

                        if (e is ApiException) {
                            // For filter rejections and the three compression outcomes, the
                            // exception's own message is shown, but only while the activity is not
                            // finishing. Any other failure gets the generic toast.
                            if (e.code == MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_FILTER_FAIL ||
                                    e.code == MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_FAIL ||
                                    e.code == MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_TOO_BIG ||
                                    e.code == MineConstant.APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_USERCANCEL) {
                                if (activity != null && activity!!.isFinishing.not()) {
                                    ToastUtils2.showToast(e.message)
                                }
                            } else {
                                ToastUtils2.showToast("发布失败，请稍后重试")
                            }
                        } else {
                            ToastUtils2.showToast("发布失败，请稍后重试")
                        }

                        LogUtils2.debug("createMoment", "create moment fail :" + e.localizedMessage)

                        LocalMediaFactory.clearCache()

                        // Resets both bars so a retry starts from zero.
                        progress?.run {
                            secondaryProgress = 0
                            progress = 0
                        }
                    }
            )
        }
    }

    // Builds the request pair from the current input text, the place name and uploadPhotoList.
    // Upload percentages are sent to the primary progress bar.
    private fun getNetworkOperation(cover: String? = null): Observable<HttpResponse<String>> {
        setPublishBtn("发布中", true)
        val filterValidate = ApiEndpoints.UserApi.filterMessage(inputView.text.toString())
        val publishMoment = MineServiceImpl.createMoment(MineConstant.CREATE_MOMENT, "", inputView.text.toString(),
                if (currentLocation != null && currentLocation?.errorCode == 0) {
                    locationLayout?.text.toString()
                } else {
                    ""
                },
                uploadPhotoList, cover,
                object : FileProgressRequestBody.ProgressListener {
                    override fun transferred(percent: Int) {
                        progress.progress = percent

                        LogUtils2.debug("createMoment", "上传进度:$percent")
                    }
                }
        )
        // The filter result is waited for first. An error from it ends the chain before the create
        // observable is subscribed, so rejected text is not published.
        return filterValidate.flatMap { publishMoment }
    }

    // Runs one high-accuracy fix with address data and no cached result. The loading overlay stays
    // up until the listener fires, and the client is stopped after every result, whether it
    // succeeded or failed.
    private fun locatePosition() {
        if (!NetworkUtils2.isNetworkAvailable()) return

        stateLayout.isLoading = true

        client.setLocationListener {
            stateLayout.hideLoading()

            currentLocation = it
            // On success the point of interest name is shown; on failure only the error is logged,
            // but currentLocation still holds the failed fix.
            if (it.errorCode == 0) {
                onLocationGet()
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + it.errorCode + ", errInfo:"
                        + it.errorInfo)
            }
            client.stopLocation()
        }

        val option = AMapLocationClientOption()
        option.isNeedAddress = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocation = true
        option.isLocationCacheEnable = false
        client.setLocationOption(option)
        // Stops any request still running before starting a new one, so repeated taps do not
        // overlap.
        client.stopLocation()
        client.startLocation()
    }

    // Reveals the location row. Tapping the place opens the address picker when a good fix exists;
    // otherwise it asks for permission, which leads to a fresh fix.
    private fun initLocation() {
        locationContainer.visibility = View.VISIBLE
        locationLayout = view?.findViewById<TextView>(R.id.location)?.apply {
            setOnClickListener {
                hideKeyboard()
                if (currentLocation != null && currentLocation?.errorCode == 0) {
                    showSelectAddressFragment()
                } else {
                    requestPermission()
                }
            }
        }

        // Clearing restores the default prompt, hides this button and drops the fix, so no place
        // name is sent afterwards.
        disableLocation.setOnClickListener {
            locationLayout?.text = getString(R.string.mine_locate_position)
            disableLocation.visibility = View.GONE

            currentLocation = null
        }
    }

    // Asks for both coarse and fine location. Locating starts only when all are granted; a
    // permanent denial offers the app settings, and an ordinary denial offers to ask again.
    private fun requestPermission() {
        LePermission.with(activity!!)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : PermissionsListener {
                    override fun onPermissionsChecked(report: PermissionsReport) {
                        LogUtils2.d("onPermissionsChecked $report ")
                        if (report.areAllPermissionsGranted()) {
                            // This branch always passes true, so onPermissionGranted goes on to
                            // locatePosition.
                            onPermissionGranted(report.areAllPermissionsGranted())
                        } else if (report.isAnyPermissionPermanentlyDenied) {
                            PermissionDialogHelper.showPermissionDialog(
                                    activity!!,
                                    View.OnClickListener {
                                        AppUtil.gotoAppDetail(activity!!)
                                        onPermissionGranted(report.areAllPermissionsGranted())
                                    },
                                    report.deniedPermissionNameList
                            )
                        } else {
                            PermissionDialogHelper.showPermissionDialog(
                                    activity!!,
                                    View.OnClickListener { requestPermission() },
                                    View.OnClickListener { },
                                    report.deniedPermissionNameList
                            )
                        }
                    }
                }).start()
    }

    // Uses the window's decor view token, so it works regardless of which view has focus.
    private fun hideKeyboard() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
        }
    }

    private fun onPermissionGranted(isGranted: Boolean) {
        if (isGranted) {
            locatePosition()
        }
    }

    // Shows the point of interest name from the fix and makes the clear button visible.
    private fun onLocationGet() {
        if (currentLocation != null) {
            locationLayout?.text = currentLocation?.poiName
            disableLocation.visibility = View.VISIBLE
        }
    }

    private val onAddPicClickListener = object : GridImageAdapter.OnAddPicClickListener {
        override fun onAddPicClick() {
            showBottomSheet()
        }
    }

    // Its callback's getCurrentLocation uses !!. This is only reached from the location click when
    // currentLocation is non-null with errorCode 0, so the value exists then.
    private fun showSelectAddressFragment() {
        addressFragment = SelectAddressFragment().apply {
            setCallback(object : SelectAddressFragment.Callback {
                override fun getCurrentLocation(): AMapLocation = this@MomentCreateFragment.currentLocation!!
                override fun onSelectAdressClick(address: String) {
                    locationLayout?.text = address
                }
            })
        }

        // Adds the picker on top of the host's root container and puts it on the back stack, so
        // Back returns to this screen. Committing with state loss avoids an exception if state was
        // already saved.
        addressFragment?.let { fragment ->
            activity?.supportFragmentManager?.beginTransaction()
                    ?.add(com.draretec.voice.baselib.R.id.base_fragment_activity_root, fragment)
                    ?.addToBackStack(null)?.commitAllowingStateLoss()
        }
    }

    // Builds the sheet once and reuses it. The camera choice opens the image picker in take-photo
    // mode, and the gallery choice opens a picker for all media types limited to maxSelectNum.
    private fun showBottomSheet() {
        if (mIconSelectBottomSheet == null) {
            activity?.let {
                mIconSelectBottomSheet = IconSelectBottomSheet(it).apply {
                    setCallback(object : IconSelectBottomSheet.Callback {
                        override fun onTVClick(view: View) {
                            dismiss()
                            if (view.id == R.id.icon_select_camera) {
                                selectPhotoFromCamera(it, true)
                            } else if (view.id == R.id.icon_select_photo) {
                                PictureSelector.create(this@MomentCreateFragment)
                                        .openGallery(PictureMimeType.ofAll())
                                        .maxSelectNum(maxSelectNum)
                                        .forResult(PictureConfig.CHOOSE_REQUEST)
                            }
                        }
                    })
                }
            }
        }

        mIconSelectBottomSheet?.show()
    }

    // The TAKE extra is added only when isOpenCamera is true; the result comes back under
    // IMAGEPICKER_REQUEST_CODE.
    private fun selectPhotoFromCamera(mActivity: Activity, isOpenCamera: Boolean) {
        val openCameraIntent = Intent(mActivity, ImageGridActivity::class.java)
        if (isOpenCamera) {
            openCameraIntent.putExtra("TAKE", isOpenCamera)
        }
        this.startActivityForResult(openCameraIntent, PhotoUtils.IMAGEPICKER_REQUEST_CODE)
    }

    // Handles both picker results by switching on resultCode first, then checking requestCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", data?.data.toString())
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                //选中相册照片回调
                PictureConfig.CHOOSE_REQUEST -> {
                    // A gallery result replaces the whole list instead of adding to it.
                    uploadPhotoList = PictureSelector.obtainMultipleResult(data)

                    //只保留与第一个媒体类型一致的项
                    if (uploadPhotoList.size > 1) {
                        val first = uploadPhotoList.first()
                        val sameTypeList = ArrayList<LocalMedia>()
                        uploadPhotoList.forEach {
                            // Keeps only items of the same kind as the first, picture or not. For
                            // photo, video, photo the two photos remain, and one toast is shown
                            // for the video.
                            val sameType = PictureMimeType.isPictureType(first.pictureType) == PictureMimeType.isPictureType(it.pictureType)
                            if (!sameType) {
                                ToastUtils2.showToast(R.string.picture_rule)
                            }

                            if (sameType) {
                                sameTypeList.add(it)
                            }
                        }
                        uploadPhotoList = sameTypeList.toMutableList()
                    }
                    progress.run {
                        progress = 0
                        secondaryProgress = 0
                    }

                    // The adapter is pointed at the new list object, since the filtering step may
                    // have replaced it.
                    val mAdapter = recyclerView.adapter as GridImageAdapter
                    mAdapter.setList(uploadPhotoList)
                    mAdapter.notifyDataSetChanged()

                    //移动最后一个
                    recyclerView.scrollToPosition(uploadPhotoList.size)

                    recyclerView.visibility = View.VISIBLE
                    progress.visibility = View.GONE

                    val first = uploadPhotoList.firstOrNull()
                    // A leading video switches the screen from the grid to a single cover view
                    // with a progress bar.
                    if (first != null && PictureMimeType.isVideo(first.pictureType)) {
                        progress.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE

                        val localMedia = first
                        video_cover.visibility = View.VISIBLE
                        val photoPath = localMedia.path
                        val image = video_cover_img
                        ImageLoader.showRoundedCornerImg(photoPath, image, 10)
                        // Deleting during work first stops it: it cancels compression if that is
                        // running, otherwise it disposes the upload and resets the button, overlay
                        // and bars. In every case it then restores the grid and removes the first
                        // item, which is the video.
                        video_cover_delete.setOnClickListener {
                            LogUtils2.debug("createMoment", "cancel publish")
                            if (isUploading()) {
                                if (LocalMediaFactory.isCompressing()) {
                                    LocalMediaFactory.cancelCompress()
                                } else {
                                    uploadingTask?.apply {
                                        if (!isDisposed) {
                                            dispose()
                                        }
                                    }

                                    setPublishBtn("发布", false)
                                    stateLayout.hideLoading()

                                    activity?.apply {
                                        if (!isFinishing) {
                                            ToastUtils2.showToast("取消视频上传")
                                        }
                                    }

                                    LogUtils2.debug("createMoment", "create moment fail :user cancel uploading")

                                    LocalMediaFactory.clearCache()

                                    progress?.run {
                                        secondaryProgress = 0
                                        progress = 0
                                    }
                                }
                            }
                            video_cover_img.setImageResource(0)
                            video_cover.visibility = View.GONE
                            progress.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE

                            uploadPhotoList.removeAt(0)
                            val imgAdapter = recyclerView.adapter as GridImageAdapter
                            imgAdapter.setList(uploadPhotoList)
                            imgAdapter.notifyDataSetChanged()

                            //移动最后一个
                            recyclerView.scrollToPosition(uploadPhotoList.size)
                        }
                        // Tapping the cover plays the chosen video.
                        video_cover_img.setOnClickListener {
                            PictureSelector.create(this).externalPictureVideo(localMedia.path, "")
                        }
                    }
                }
            }
            //拍照回调：照片加在已选的后面
            ImagePicker.RESULT_CODE_ITEMS -> if (requestCode == PhotoUtils.IMAGEPICKER_REQUEST_CODE) {
                (data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as? ArrayList<ImageItem>)?.forEach {
                    // Camera results are appended as new items. compressPath is set to the same
                    // path, and the items are not filtered by type.
                    uploadPhotoList.add(LocalMedia().apply {
                        path = it.path
                        compressPath = it.path
                        pictureType = PictureMimeType.fileToType(it.path)
                    })
                }
                (recyclerView.adapter as GridImageAdapter).run {
                    setList(uploadPhotoList)
                    notifyDataSetChanged()
                }
            }
        }
    }

    // The picture selector's mapping decides the viewer: 1 opens the image preview over the whole
    // list, 2 plays the video and 3 plays the audio. Any other value does nothing.
    private fun showFullscreenPhoto(position: Int) {
        val media = uploadPhotoList[position]
        when (PictureMimeType.pictureToVideo(media.pictureType)) {
            1 -> //预览图片
                PictureSelector.create(this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, uploadPhotoList)
            2 -> //预览视频
                PictureSelector.create(this).externalPictureVideo(media.path, "")
            3 -> //预览音频
                PictureSelector.create(this).externalPictureAudio(media.path)
        }
    }

    // Stops locating, and if loading is shown, cancels compression when it is running or otherwise
    // disposes the upload, so no callback reaches this fragment after it is gone.
    override fun onDestroy() {
        super.onDestroy()
        client.stopLocation()
        if (isUploading()) {
            if (LocalMediaFactory.isCompressing()) {
                LocalMediaFactory.cancelCompress()
            } else {
                uploadingTask?.apply {
                    if (!isDisposed) {
                        dispose()
                    }
                }
            }
        }
    }
}
