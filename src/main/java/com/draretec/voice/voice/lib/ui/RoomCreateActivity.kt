/*
 * Two independent requests start in initView. checkCreateEnable decides whether submit is enabled,
 * and getCreateRoomType fills the type row. The type row is rebuilt in full on each click so that
 * the highlight moves. create checks the name, sends the room and returns RESULT_OK so that the
 * caller can reload. The submit button is disabled while the permission is unknown and while a
 * create request is in flight.
 */
package com.draretec.voice.voice.lib.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.CreateRoomType
import io.reactivex.functions.Consumer

/**
 * Creating a room, from MyRoomFragment with the kind of room chosen
 * (ARouterConstants.RoomType.ROOM_TYPE): whether the user may still create one (checkCreateEnable),
 * the kinds of room they may create (getCreateRoomType), then the name, welcome text and notice,
 * and the room is created (roomCreate). The new room shows in my rooms, which reload on return.
 */
@Route(path = "/voice/RoomCreateActivity")
class RoomCreateActivity : BaseActivity() {

    /**
     * The lazy views resolve on first use, which is in initView or later, after the layout is set.
     */
    private val titleBar by lazy { findViewById<TitleLayout>(R.id.title_view) }
    private val nameView by lazy { findViewById<EditText>(R.id.room_create_name) }
    private val greetingView by lazy { findViewById<EditText>(R.id.room_create_greeting) }
    private val descView by lazy { findViewById<EditText>(R.id.room_create_desc) }
    private val typesLayout by lazy { findViewById<LinearLayout>(R.id.room_create_types) }
    private val submitView by lazy { findViewById<TextView>(R.id.room_create_submit) }

    /**
     * Used when the intent carries no ROOM_TYPE extra.
     */
    private var mRoomType = ARouterConstants.RoomType.ROOM_TYPE_VOICE
    /** Whether checkCreateEnable answered that rooms are left to create. */
    private var mCreateEnable = false

    override fun provideLayout(): Int = R.layout.activity_room_create

    override fun initView() {
        mRoomType = intent.getIntExtra(ARouterConstants.RoomType.ROOM_TYPE, mRoomType)
        titleBar.setTitle(getString(R.string.roomcreate_title))
        titleBar.setRightLayoutVisibility(View.INVISIBLE)
        titleBar.setOnLeftClickListener(View.OnClickListener { finish() })
        // Stays disabled until checkCreateEnable answers, so no create can start before the
        // permission is known.
        submitView.isEnabled = false
        submitView.setOnClickListener { create() }
        BaseHttpLoader.observeSync(RoomServiceImpl.checkCreateEnable())
                .`as`(bindAutoDispose<HttpResponse<CheckCreateEnableResult>>())
                .subscribe(Consumer {
                    // A missing data or count counts as 0: canCreateRoomNum 2 enables submit,
                    // while 0 or null disables it and shows the toast.
                    mCreateEnable = (it.data?.canCreateRoomNum ?: 0) > 0
                    submitView.isEnabled = mCreateEnable
                    if (!mCreateEnable) ToastUtils2.showToast(getString(R.string.roomcreate_not_enable))
                }, Consumer { submitView.isEnabled = false })
        BaseHttpLoader.observeSync(RoomServiceImpl.getCreateRoomType())
                .`as`(bindAutoDispose<HttpResponse<List<CreateRoomType>>>())
                .subscribe(Consumer { showTypes(it.data.orEmpty().filter { type -> type.can_create == 1 }) }, Consumer { })
    }

    /** One entry a kind of room; the chosen one is highlighted. */
    private fun showTypes(types: List<CreateRoomType>) {
        // Clears the row first, because every click calls showTypes again with the same list.
        typesLayout.removeAllViews()
        // An intent type that is not allowed falls back to the first allowed one: intent type 3
        // with allowed ids [1, 2] gives mRoomType 1. An empty list leaves mRoomType unchanged.
        if (types.isNotEmpty() && types.none { it.id == mRoomType }) mRoomType = types[0].id
        for (type in types) {
            val view = TextView(this)
            view.text = type.name
            // These padding values are raw pixels, not dp.
            view.setPadding(24, 12, 24, 12)
            view.setTextColor(if (type.id == mRoomType) Color.parseColor("#7138EF") else Color.parseColor("#666666"))
            view.setOnClickListener {
                mRoomType = type.id
                showTypes(types)
            }
            typesLayout.addView(view)
        }
    }

    private fun create() {
        // Guards create on its own as well, in case it is reached while the button state and
        // mCreateEnable disagree.
        if (!mCreateEnable) {
            ToastUtils2.showToast(getString(R.string.roomcreate_not_enable))
            return
        }
        // Only the name is trimmed and checked; the greeting and notice are sent as typed, even
        // when empty.
        val name = nameView.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils2.showToast(getString(R.string.roomcreate_name_hint))
            return
        }
        // Disabled during the request, so repeated taps cannot create duplicate rooms.
        submitView.isEnabled = false
        // The room type travels as its decimal string; the other arguments are fixed values.
        BaseHttpLoader.observeSync(RoomServiceImpl.roomCreate(name, greetingView.text.toString(), descView.text.toString(),
                "", "", mRoomType.toString(), "", "0", "", -1, ""))
                .`as`(bindAutoDispose<HttpResponse<com.draretec.voice.baselib.bean.RoomBean>>())
                .subscribe(Consumer {
                    ToastUtils2.showToast(getString(R.string.roomcreate_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }, Consumer { submitView.isEnabled = mCreateEnable })
    }
}
