/*
 * Lets the signed-in user edit their profile: nickname, signature, birthday, area, gender and
 * avatar. initView first fills the form from the cached user, or asks the presenter to check user
 * info when only an access token exists. It also loads the province and district lists that the
 * city picker uses. Pickers and dialogs write into the text views and into mArea, mSex and
 * mPhotoPath. On commit, a new photo or a non-blank signature goes through
 * presenter.checkAndFilter and comes back through showCheckResult before updateUserInfo; otherwise
 * updateUserInfo is called directly, and finishEdit lets the presenter close the screen.
 */
package com.draretec.voice.mine.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.db.DBUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.util.NetworkUtils2 as NetworkUtils
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.baselib.util.ToastUtils2 as ToastUtils
import com.draretec.voice.baselib.widget.IconSelectBottomSheet
import com.draretec.voice.mine.R
import com.draretec.voice.mine.contact.EditInfoContact
import com.draretec.voice.mine.presenter.EditInfoPresenter
import com.draretec.voice.mine.widget.CityPickerDialog
import com.draretec.voice.mine.widget.EditInfoSelectDateDialog
import com.draretec.voice.permission.LePermissionUtilsSimple as PermissionUtilsSimple
import com.vanniktech.emoji.EmojiEditText

/**
 * Implements the contract's View so the presenter can push results back through showUserInfo,
 * showGender, showCheckResult and finishEdit.
 */
@Route(path = "/mine/EditInfoActivity")
class EditInfoActivity : BaseMVPActivity<EditInfoPresenter>(), View.OnClickListener, EditInfoContact.View {

    /**
     * Every view is looked up lazily on first access, so no property may be read before the
     * content view is set; initView is the first place they are used.
     */
    private val backButton: ImageView by lazy { findViewById<ImageView>(R.id.edit_info_iv_back) }
    private val iconImage: ImageView by lazy { findViewById<ImageView>(R.id.edit_info_iv_icon) }
    private val photoImage: ImageView by lazy { findViewById<ImageView>(R.id.edit_info_iv_photo) }
    private val idText: TextView by lazy { findViewById<TextView>(R.id.edit_info_tv_id) }
    private val nameEdit: EmojiEditText by lazy { findViewById<EmojiEditText>(R.id.edit_info_et_name) }
    private val birthdayText: TextView by lazy { findViewById<TextView>(R.id.edit_info_tv_brithday) }
    private val birthdayLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.edit_info_ly_brithday) }
    private val areaText: TextView by lazy { findViewById<TextView>(R.id.edit_info_tv_area) }
    private val areaLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.edit_info_ly_area) }
    private val maleRadioButton: RadioButton by lazy { findViewById<RadioButton>(R.id.edit_info_rb_male) }
    private val femaleRadioButton: RadioButton by lazy { findViewById<RadioButton>(R.id.edit_info_rb_famale) }
    private val commitButton: Button by lazy { findViewById<Button>(R.id.mine_edit_info_commit) }
    private val nameLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.edit_info_ly_name) }
    private val maleHintLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.edit_info_sex_male_hint) }
    private val femaleHintLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.edit_info_sex_famale_hint) }
    private val sexText: TextView by lazy { findViewById<TextView>(R.id.edit_info_tv_sex) }

    private val signatureEdit: EmojiEditText by lazy { findViewById<EmojiEditText>(R.id.edit_info_et_signature) }
    private val signatureNumText: TextView by lazy { findViewById<TextView>(R.id.edit_info_tv_signature_num) }

    /**
     * Built on the first avatar tap and reused afterwards.
     */
    private var iconSelectSheet: IconSelectBottomSheet? = null
    /**
     * Residence district id sent on commit; 0 when the stored value is missing, not numeric, or no
     * district was resolved.
     */
    var mArea = 0
    private var userBean: SyUserBean? = null
    /**
     * Created once, so the start date it shows is fixed by the first call to showDatePickerDialog.
     */
    private var dateDialog: EditInfoSelectDateDialog? = null

    /**
     * Local path of a newly picked avatar; it stays empty until onActivityResult receives an
     * image.
     */
    var mPhotoPath = ""
    /**
     * Holds "male", "female" or whatever showGender received; an empty value blocks commit.
     */
    var mSex = ""

    /**
     * Maps each province name to its district names, kept in the order DBUtils returns them, so a
     * picker index maps back to the same district.
     */
    private val cityItemsMap = HashMap<String, List<String>>()
    /**
     * The order of this list defines the province index reported by the city picker.
     */
    private var provinces: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Photo helpers are set up here, before any picker can be opened from this screen.
        PhotoUtils.initPhotoError()
        PhotoUtils.initImagePicker(true)
    }

    override fun provideLayout(): Int {
        return R.layout.mine_activity_edit_info
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        //获取标识，如果是从登录跳转而来，则需隐藏返回按钮
        val intent = intent
        // A missing extra defaults to false, so only an explicit true takes the hidden-back
        // branch.
        if (intent != null && intent.getBooleanExtra("IS_FROM_LOGIN", false)) {
            // BaseApplication has no special channel (isSpecialChannel): the button is always hidden.
            backButton.visibility = View.GONE
        }

        // Attaching here, before the checkUserInfo call below, means the presenter already has
        // this view when that call is made.
        getMPresenter()?.attachView(this)

        backButton.setOnClickListener(this)
        photoImage.setOnClickListener(this)
        commitButton.setOnClickListener(this)
        birthdayLayout.setOnClickListener(this)
        areaLayout.setOnClickListener(this)
        nameLayout.setOnClickListener(this)
        // Counts characters after each edit, so a 7-character signature shows "7/20"; the counter
        // itself enforces no limit.
        signatureEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Log.e("TextWatcher", s?.length.toString())
                signatureNumText.setText(s?.length.toString() + "/20")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            @SuppressLint("LongLogTag")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Cached user first; with no cache but a non-empty token the presenter is asked to check
        // user info, and with neither a toast is shown and the screen closes.
        userBean = SPManager.getCurrentUserInfo()
        userBean?.apply {
            showUserInfo(this)
        } ?: kotlin.run {
            if (SPManager.getAccessToken().isNotEmpty()) {
                getMPresenter()?.checkUserInfo(false)
            } else {
                ToastUtils.showToast("获取用户信息失败")
                finish()
            }
        }

        // The two buttons are paired only by these listeners: checking one unchecks the other,
        // which fires that button's listener with false and hides its hint. mSex changes only on a
        // check.
        maleRadioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    femaleRadioButton.isChecked = false
                    mSex = "male"
                    maleHintLayout.visibility = View.VISIBLE
                } else {
                    maleHintLayout.visibility = View.GONE
                }
            }

        })

        femaleRadioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    maleRadioButton.isChecked = false
                    mSex = "female"
                    femaleHintLayout.visibility = View.VISIBLE
                } else {
                    femaleHintLayout.visibility = View.GONE
                }
            }

        })

        // Reads all provinces and districts from the database synchronously, after the user info
        // has been shown.
        initAreaData()
    }

    /**
     * Fills every field from the bean and keeps it as userBean, whose avatar URL and birthday are
     * used later.
     */
    override fun showUserInfo(userinfo: SyUserBean) {
        Log.e("showUseInfo", userinfo.toString())
        userBean = userinfo
        nameEdit.setText(userinfo.username)
        // Puts the cursor after the last character of the nickname.
        nameEdit.text?.apply {
            nameEdit.setSelection(this.length)
        }

        // A bestid of 0 falls back to userid, e.g. bestid 0 and userid 123 show the label followed
        // by "123".
        idText.text = getString(R.string.mine_user_id) + (if (userinfo.bestid == 0) userinfo.userid else userinfo.bestid).toString()
        signatureEdit.setText(userBean?.signature)
        if (userinfo.birthday.isNullOrEmpty()) {
            birthdayText.text = "2000-01-01"
        } else {
            birthdayText.text = userinfo.birthday
        }
        // A null or non-numeric residence_place gives 0; if no district matches the id, the
        // unknown-address text is shown instead.
        mArea = userinfo.residence_place?.toIntOrNull() ?: 0
        val district = DBUtils.getDistrictById(mArea)
        district?.apply {
            areaText.text = "${this.provinceName}${this.name}"
        } ?: kotlin.run {
            areaText.text = getString(R.string.mine_address_unknown)
        }

        // Gender code 1 becomes "male", 2 becomes "female", and any other code becomes "", which
        // showGender treats as not yet chosen.
        showGender(when (userinfo.gender) { 1 -> "male"; 2 -> "female"; else -> "" })

        ImageLoader.showCircleImg(userinfo.avatar_imgurl, iconImage, R.drawable.sy_drawable_default_head_photo)
    }

    /**
     * A known gender shows the label and hides both radio buttons and hints, so it can't be
     * changed here; any other value is copied into mSex and the radio buttons are shown.
     */
    override fun showGender(gender: String) {
        when(gender){
            "male" -> {
                mSex = "male"
                sexText.text = getString(R.string.mine_title_male)
                maleRadioButton.visibility = View.GONE
                femaleRadioButton.visibility = View.GONE
                maleHintLayout.visibility = View.GONE
                femaleHintLayout.visibility = View.GONE
            }
            "female" -> {
                mSex = "female"
                sexText.text = getString(R.string.mine_title_famale)
                maleRadioButton.visibility = View.GONE
                femaleRadioButton.visibility = View.GONE
                maleHintLayout.visibility = View.GONE
                femaleHintLayout.visibility = View.GONE
            }
            else -> {
                maleRadioButton.isClickable = true
                femaleRadioButton.isClickable = true
                mSex = gender
                maleRadioButton.visibility = View.VISIBLE
                femaleRadioButton.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edit_info_iv_back -> {
                finish()
            }
            R.id.edit_info_ly_brithday -> {
                // Passes the stored birthday rather than the displayed text; because the dialog is
                // cached, it only matters on the first open.
                showDatePickerDialog(userBean?.birthday ?: "")
            }
            R.id.edit_info_ly_area -> {
                showCityPickerDialog()
            }
            R.id.edit_info_iv_photo -> {
                //打开图片选择对话框
                showIconDialog()
            }
            R.id.edit_info_ly_name -> {
                //show keyboard
                nameEdit.context.apply {
                    // Opens the soft keyboard for the nickname field with no extra flags when its
                    // row is tapped.
                    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(nameEdit, 0)
                }
            }
            R.id.mine_edit_info_commit -> {
                //提交更改
                if (nameEdit.text.toString().length == 0) {
                    ToastUtils.showToast("请输入您的昵称")
                    return
                }

                if (mSex.isEmpty()) {
                    ToastUtils.showToast("请选择您的性别")
                    return
                }

                if (NetworkUtils.isNetworkConnected()) {
                    // A new photo or a non-blank signature first goes to checkAndFilter, and
                    // showCheckResult continues the update. An analytics event is also logged with
                    // the current user id, whose string becomes "null" if no user is cached.
                    if (mPhotoPath.length > 0 || signatureEdit.text.toString().trim().length > 0) {
                        getMPresenter()?.checkAndFilter(signatureEdit.text.toString().trim(), mPhotoPath)

                        val user  = SPManager.getCurrentUserInfo()
                        val map = mapOf("url" to "", "userID" to user?.userid.toString(), "from" to "person")
                        UmengUtils.onEvent(this, "imagePorn", map)
                        return
                    }
                    // Sends the current avatar URL together with mPhotoPath so the presenter has
                    // both the old and the new image.
                    getMPresenter()?.updateUserInfo(nameEdit.text.toString(), mSex, signatureEdit.text.toString(), birthdayText.text.toString(), mArea, userBean?.avatar_imgurl!!, mPhotoPath)
                }
            }
        }
    }

    private fun showCityPickerDialog() {
        // A new dialog is built on every tap from the lists preloaded by initAreaData.
        val dialog = CityPickerDialog(this)
        dialog.setData(provinces, cityItemsMap)
        dialog.setCallback(object : CityPickerDialog.OnCitySelectedListener {
            override fun onCitySelected(province: Int, city: Int) {
                // Turns the picker indices back into a district by querying the database again by
                // province name, which gives the same order used to build cityItemsMap.
                val district = DBUtils.getDistrictsByProvinceName(provinces[province])?.get(city)
                val areaStr = "${district?.provinceName}${district?.name}"
                areaText.text = areaStr
                // If no district is found, the area id falls back to 0.
                mArea = district?.id ?: 0
                Log.e("showCityPickerDialog", "$province---$city---$mArea")
            }
        })

        dialog.show()
    }

    private fun showDatePickerDialog(mDate: String) {
        if (dateDialog == null) {
            // The wheels are filled before the start date is set; with no birthday, the dialog
            // starts at 2000-01-01.
            dateDialog = EditInfoSelectDateDialog(this).apply {
                setWhellviewData()
                setSelectedDate(if (mDate.isNotEmpty()) mDate else "2000-01-01")
                setCallback(object : EditInfoSelectDateDialog.Callback {
                    override fun onSelectedListener(year: String, month: String, day: String) {
                        // Joins the parts exactly as the dialog reports them, with hyphens between
                        // year, month and day.
                        birthdayText.text = "$year-$month-$day"
                    }

                })
            }
        }
        dateDialog?.show()
    }

    /**
     * Provinces whose district lookup returns null get no entry in cityItemsMap.
     */
    private fun initAreaData() {
        provinces = (DBUtils.getProvinceNameList() as MutableList<String>?)!!
        for (province in provinces) {
            val info = DBUtils.getDistrictsByProvinceName(province)
            if (info != null) {
                val districtNameList = arrayListOf<String>()
                for (district in info) {
                    districtNameList.add(district.name)
                }
                cityItemsMap[province] = districtNameList
            }
        }
    }

    /**
     * The camera row asks for camera permission and the album row for storage permission; both
     * then call selectPhotoFromCamera, with true for camera and false for album.
     */
    private fun showIconDialog() {
        if (iconSelectSheet == null) {
            iconSelectSheet = IconSelectBottomSheet(this)
            iconSelectSheet?.setCallback(object : IconSelectBottomSheet.Callback {
                override fun onTVClick(v: View) {
                    when (v.id) {
                        R.id.icon_select_camera -> {
                            PermissionUtilsSimple.checkCameraPermission(this@EditInfoActivity) {
                                PhotoUtils.selectPhotoFromCamera(this@EditInfoActivity, true)
                            }
                        }

                        R.id.icon_select_photo -> {
                            PermissionUtilsSimple.checkStoragePermission(this@EditInfoActivity) {
                                PhotoUtils.selectPhotoFromCamera(this@EditInfoActivity, false)
                            }
                        }
                    }
                    // The sheet closes after any tap, whether or not permission is then granted.
                    iconSelectSheet?.cancel()
                }

            })
        }
        iconSelectSheet?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("EditInfoActivity", resultCode.toString())
        // Only ImagePicker's items result for PhotoUtils' request code is handled; of several
        // images, the first becomes the new avatar and is shown at once.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == PhotoUtils.IMAGEPICKER_REQUEST_CODE) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.isNotEmpty() && images.size >= 1) {
                    mPhotoPath = images[0].path
                    ImageLoader.showCircleImg(mPhotoPath, iconImage)
                }
                Log.e("EditInfoActivity", mPhotoPath)
            }
        }
    }

    /**
     * True repeats the same updateUserInfo call used for a direct commit; false only shows a long
     * warning toast and keeps the screen open so the user can edit the text.
     */
    override fun showCheckResult(isCheck: Boolean) {
        if (isCheck) {
            getMPresenter()?.updateUserInfo(nameEdit.text.toString(), mSex, signatureEdit.text.toString(),
                    birthdayText.text.toString(), mArea, userBean?.avatar_imgurl!!, mPhotoPath)
        } else {
            ToastUtils.showLongToast(getString(R.string.base_text_sensitive_word_toast))
        }

    }

    /**
     * Lets the presenter close the screen.
     */
    override fun finishEdit() {
        finish()
    }

    /**
     * Returning false asks the base activity for a status bar without dark styling.
     */
    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
