/*
 * Checks the profile screen's camera path for an avatar under granted and denied runtime
 * permissions, using Robolectric's permission shadows. setUp starts the stub server, initialises
 * the app and router, sets a token and builds EditInfoActivity. takeAvatarPhoto then clicks the
 * avatar, picks the camera in the dialog that opens and idles the main looper so the permission
 * check's result is delivered. When granted, the image picker starts in take-photo mode; when
 * denied, a toast points to the settings and no picker starts.
 */
package com.draretec.voice.permission

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.R
import com.draretec.voice.mine.view.activity.EditInfoActivity
import com.draretec.voice.server.ApiServer
import com.lzy.imagepicker.ui.ImageGridActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The runtime permissions (LePermission over RxPermissionImpl, LePermissionUtilsSimple) where the profile
 * screen takes an avatar photo with the camera.
 */
@RunWith(RobolectricTestRunner::class)
class LePermissionTest {

    private val server = ApiServer()
    private lateinit var app: Application
    private lateinit var activity: EditInfoActivity

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        activity = Robolectric.buildActivity(EditInfoActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Resetting the token to the empty string keeps later tests in the same JVM from
        // inheriting this session.
        SPManager.setAccessToken("")
        server.shutdown()
    }

    private fun takeAvatarPhoto() {
        activity.findViewById<View>(R.id.edit_info_iv_photo).performClick()
        // The chooser is a dialog, so its camera option is reached through the latest dialog, not
        // through the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon_select_camera).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedPermissionsOpenTheCamera() {
        // Both permissions are granted before the click, so no request is shown and the camera
        // opens at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        takeAvatarPhoto()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ImageGridActivity::class.java.name, camera.component!!.className)
        assertTrue(camera.getBooleanExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, false))
    }

    @Test
    fun deniedPermissionsSendTheUserToTheSettings() {
        takeAvatarPhoto()
        // Without grants, the click records one request for storage, then camera; answering both
        // as denied through onRequestPermissionsResult stands for the user's refusal.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请在设置中允许存储权限和相机权限", ShadowToast.getTextOfLatestToast())
        // the only screen started is the permission request itself: no camera
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .none { it.intent.component?.className == ImageGridActivity::class.java.name })
    }
}
