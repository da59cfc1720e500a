/*
 * Edits one text field of a room: the name, the description, the greeting or a 4-digit password,
 * depending on the edit type. The launching intent supplies the edit type and a RoomBean. initView
 * sets the title, hint, height and length limit for that type, fills in the current value and
 * wires the title-bar buttons. Tapping the centre of the title checks the text. Name, description
 * and greeting then go through the presenter's filterMessage, whose callback showfilterMessage
 * sends roomUpdate; the password goes straight to roomUpdate. ShowEditSuccess returns the result
 * to the caller and closes the screen.
 */
package com.draretec.voice.voice.lib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.FilterValidateBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.contact.RoomInfoEditContact
import com.draretec.voice.voice.lib.ui.presenter.RoomInfoEditPresenter

@Route(path = "/voice/RoomInfoEditActivity")
class RoomInfoEditActivity : BaseMVPActivity<RoomInfoEditPresenter>(), RoomInfoEditContact.View {
    /**
     * Read from the intent in initView, with 0 as the default; a value matching none of the four
     * constants leaves the field unconfigured and makes the centre click do nothing.
     */
    private  var mEditType: Int = 0
    /**
     * Assigned in initView, so the presenter callbacks and click handlers depend on initView
     * having run first.
     */
    private lateinit var mRoomBean: RoomBean

    // Called once the edited text has passed the content filter; the password is saved without it.
    override fun showfilterMessage(filterValidateBean: FilterValidateBean) {
        // A failed check only shows a toast; nothing is sent and the screen stays open.
        if (filterValidateBean.validate) {
            when (mEditType) {
                RoomConstants.ROOM_INFO_ADMIN -> {
                    // Only the name position carries the new text; the other fields are copied
                    // from the bean, followed by two empty strings and -1.
                    getMPresenter()?.roomUpdate(
                        mRoomBean.id,
                        info,
                        mRoomBean.icon,
                        mRoomBean.picW16h9,
                        mRoomBean.greeting,
                        mRoomBean.desc,
                        "",
                        "",
                        -1
                    )
                }
                RoomConstants.ROOM_INFO_BAN -> {

                    // Same call as for the name, but the checked text goes in the desc position,
                    // which is sixth.
                    getMPresenter()?.roomUpdate(
                        mRoomBean.id,
                        mRoomBean.name,
                        mRoomBean.icon,
                        mRoomBean.picW16h9,
                        mRoomBean.greeting,
                        info,
                        "",
                        "",
                        -1
                    )
                }
                RoomConstants.ROOM_INFO_COVER -> {
                    // Here the checked text replaces the greeting, the fifth argument.
                    getMPresenter()?.roomUpdate(
                        mRoomBean.id,
                        mRoomBean.name,
                        mRoomBean.icon,
                        mRoomBean.picW16h9,
                        info,
                        mRoomBean.desc,
                        "",
                        "",
                        -1
                    )
                }
            }
        } else {
            ToastUtils2.show(getString(R.string.room_edit_unfilter_hint))
        }
    }

    override fun ShowEditSuccess() {
        val intent = Intent()
        intent.putExtra(RoomConstants.ROOM_KEY_EDIT_TYPE, mEditType)
        // The returned value is read from the field at this moment, not from info, so it reflects
        // any typing done after the tap.
        intent.putExtra(RoomConstants.ROOM_KEY_EDIT_VALUE, roomInfoEditText.text.toString())
        setResult(Activity.RESULT_OK,intent)
        // Room listeners are told about the change before the screen closes.
        MessageCenter.notifyRoomUpdate(mRoomBean.id)
        finish()
    }

    /**
     * Holds the text captured when the centre is tapped, so showfilterMessage saves exactly the
     * string that was sent to the filter.
     */
    private var info: String = ""
    private val roomInfoEditText by lazy {
        findViewById<EditText>(R.id.room_info_edittext)
    }
    private val roomInfoDelete by lazy {
        findViewById<ImageView>(R.id.room_info_delete)
    }
    private val titleBar by lazy {
        findViewById<TitleLayout>(R.id.title_view)
    }
    override fun provideLayout(): Int {
        return R.layout.activity_room_info_edit
    }

    override fun initView() {
        super.initView()
        // Attaches the view before any presenter call so that the callbacks have a target.
        getMPresenter()?.attachView(this)
        mEditType = intent.getIntExtra(RoomConstants.ROOM_KEY_EDIT_TYPE,0)
        // The cast throws if the extra is absent or is not a RoomBean.
        mRoomBean =  intent.getParcelableExtra<Parcelable>(RoomConstants.ROOM_KEY_INTENT_BEAN) as RoomBean
        when (mEditType) {
            RoomConstants.ROOM_INFO_ADMIN->{
                // The name is single-line with a clear button, keeps its layout height and allows
                // at most 20 characters.
                setEditTextView(R.string.roominfo_edit_name_hint,0,true,20)
                titleBar.setTitle(getString(R.string.roominfo_name))
                roomInfoEditText.setText(mRoomBean.name)
            }
            RoomConstants.ROOM_INFO_BAN->{
                titleBar.setTitle(getString(R.string.roominfo_notice))
               // The description gets a 180 dp multi-line box with no clear button and allows up
               // to 200 characters.
               setEditTextView(R.string.roominfo_edit_play_hint,180,false,200)
                roomInfoEditText.setText(mRoomBean.desc)
            }
            RoomConstants.ROOM_INFO_COVER->{
                titleBar.setTitle(getString(R.string.roominfo_welcome))
                // The greeting box is 120 dp tall and allows up to 90 characters.
                setEditTextView(R.string.roominfo_edit_welcome_hint,120,false,90)
                roomInfoEditText.setText(mRoomBean.greeting)
            }
            RoomConstants.ROOM_INFO_ROOM_BG->{
                titleBar.setTitle(getString(R.string.roominfo_add_password))
                // The password is limited to 4 characters and uses the numeric keyboard set on the
                // next line.
                setEditTextView(R.string.roominfo_edit_password_hint,0,true,4)
                roomInfoEditText.inputType = InputType.TYPE_CLASS_NUMBER
                roomInfoEditText.setText(mRoomBean.password)
            }
        }
        // Puts the cursor after the pre-filled text, for example at position 5 for a
        // five-character name.
        roomInfoEditText.text?.let { roomInfoEditText.setSelection(it.length) }
        titleBar.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        titleBar.setOnCenterClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Captured here for the filter callback to reuse.
                info = roomInfoEditText.text.toString()
                Log.e("RoomInfoEditActivity",mEditType.toString())
                when (mEditType) {
                    RoomConstants.ROOM_INFO_ADMIN -> {
                        // Whitespace-only input such as "   " counts as blank and is rejected with
                        // a type-specific toast.
                        if (info!!.isNullOrBlank()) {
                            ToastUtils2.show(getString(R.string.room_create_name_hint))
                            return
                        } else {
                            getMPresenter()?.filterMessage(info!!)
                        }

                    }
                    RoomConstants.ROOM_INFO_BAN -> {
                        if (info!!.isNullOrBlank()) {
                            ToastUtils2.show(getString(R.string.room_create_dsc_hint))
                            return
                        } else {
                            getMPresenter()?.filterMessage(info!!)
                        }
                    }
                    RoomConstants.ROOM_INFO_COVER-> {
                        if (info!!.isNullOrBlank()) {
                            ToastUtils2.show(getString(R.string.room_create_welcome_hint))
                            return
                        } else {
                            getMPresenter()?.filterMessage(info!!)
                        }
                    }
                    RoomConstants.ROOM_INFO_ROOM_BG -> {
                        // Because of the 4-character filter, this requires exactly four digits;
                        // for example "123" is rejected.
                        if (info!!.isNullOrBlank() || info!!.length != 4) {
                            ToastUtils2.show(getString(R.string.room_create_password_hint))
                            return
                        } else {
                            // The password skips the content filter. It goes in the eighth
                            // position, with empty strings for every other text field.
                            getMPresenter()?.roomUpdate(
                                mRoomBean.id,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                info,
                                -1
                            )
                        }
                    }
                }
            }
        })
        roomInfoDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the field; the button is visible only for the name and password types.
                roomInfoEditText.setText("")
            }
        })


    }
    /**
     * Applies the per-type look. An etHeight of 0 keeps the layout height, and any other value is
     * treated as dp and converted to pixels. The cast assumes the field sits inside a
     * RelativeLayout.
     */
    private fun setEditTextView(etHint:Int,etHeight:Int,isShowDelete:Boolean,etLength:Int){
        roomInfoEditText.hint = getString(etHint)
        if (isShowDelete){
            roomInfoDelete.visibility = View.VISIBLE
            roomInfoEditText.setSingleLine(true)
        }else{
            roomInfoDelete.visibility = View.GONE
        }
        if (etHeight!=0){
            val layoutParams = roomInfoEditText.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = DensityUtils.dp2px(etHeight.toFloat())
            roomInfoEditText.layoutParams = layoutParams
        }
        // Replaces any existing input filters with this single length limit.
        roomInfoEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(etLength))
    }

    /**
     * Hands the presenter this activity as its Context.
     */
    override fun getActivityContext(): Context {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
