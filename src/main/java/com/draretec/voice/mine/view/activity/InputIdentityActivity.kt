/*
 * Shows one text field whose hint depends on the mode and, on save, stores the trimmed text and
 * closes.
 */
package com.draretec.voice.mine.view.activity

import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.R

/**
 * Takes the name on the ID card, or with the extra key "id" its number, into SPManager, where
 * UploadIdentityActivity reads it back when it resumes.
 */
@Route(path = "/mine/InputIdentityActivity")
class InputIdentityActivity : BaseActivity() {

    /**
     * The extra is named "key"; only its value "id" selects number mode, and a missing or other
     * value means the name.
     */
    private val isId by lazy { intent.getStringExtra("key") == "id" }

    override fun provideLayout(): Int = R.layout.mine_activity_input_identity

    override fun initView() {
        val edit = findViewById<EditText>(R.id.input_identity_edit)
        edit.hint = if (isId) "请输入身份证上的号码" else "请输入身份证上的姓名"
        findViewById<View>(R.id.input_identity_save).setOnClickListener {
            val text = edit.text.toString().trim()
            // An empty field is saved too, replacing any earlier value.
            if (isId) SPManager.setUserIdentityID(text) else SPManager.setUserIdentityName(text)
            finish()
        }
    }
}
