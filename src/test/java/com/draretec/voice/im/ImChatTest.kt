/*
 * Exercises one-to-one messaging, the message list, system notices, red packets and blocking
 * between users 10001 and 10002. It drives real screens under Robolectric against a local
 * ApiServer and the EMClient chat singleton. Tests switch identity with signIn, which logs out of
 * IM, rewrites the saved token, user and IM credentials in SPManager, logs in again, and polls
 * until EMClient reports the new current user. EMClient and SPManager outlive each test, so
 * tearDown logs out, empties the blocked list and the user file, and stops the server. Waiting
 * polls the main looper, except where a test asserts that nothing happens.
 */
package com.draretec.voice.im

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.db.BlackFriendUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.im.ui.model.ChatModel
import com.draretec.voice.im.ui.view.ChatActivity
import com.draretec.voice.im.ui.view.IMRedPacketFragment
import com.draretec.voice.im.ui.view.MessageListFragment
import com.draretec.voice.im.ui.view.SettingMessageActivity
import com.draretec.voice.im.utils.MessageContentFormatter
import com.draretec.voice.server.ApiServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** 1:1 chat between users 10001 (Alice, em10001) and 10002 (Bob, em10002) through the IM stand-in and stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ImChatTest {

    private val server = ApiServer()
    /**
     * A getter, so each read returns the Application that Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application
    /**
     * em_username is the IM account id. The chat intent and conversation lookups use it, not
     * userid.
     */
    private val alice = SyUserBean().apply { userid = 10001; username = "Alice"; em_username = "em10001" }
    private val bob = SyUserBean().apply { userid = 10002; username = "Bob"; em_username = "em10002" }

    @Before
    fun setUp() {
        server.start(8866)
    }

    @After
    fun tearDown() {
        MessageContentFormatter.logout()
        BlackFriendUtils.removeAll()
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * The same 10-second poll as the other tests, idling the main looper every 20 ms. The label
     * names what was awaited in the failure message.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what, condition())
    }

    /** Signs in as the app's sign-in leaves it, then to IM with the saved IM user and password. */
    private fun signIn(user: SyUserBean, emPwd: String) {
        // Logging out first drops the session of any earlier sign-in, so the wait below can only
        // pass once the new user is logged in.
        MessageContentFormatter.logout()
        SPManager.setAccessToken("tok-${user.userid}")
        SPManager.setCurrentUserInfo(user)
        SPManager.setEMUserName(user.em_username!!)
        SPManager.setEMPwd(emPwd)
        // login reads the IM user name and password saved just above, so those must be set before
        // it is called.
        MessageContentFormatter.login()
        waitFor("IM login of ${user.em_username}") { EMClient.getInstance().currentUser == user.em_username }
    }

    private fun openChat(with: SyUserBean): ChatActivity {
        // ChatActivity takes the peer's IM id as emId and the peer's user bean as syUserBean. The
        // cast selects the Parcelable overload of putExtra.
        val intent = Intent(app, ChatActivity::class.java).putExtra("emId", with.em_username).putExtra("syUserBean", with as Parcelable)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun sendText(chat: ChatActivity, text: String): EMMessage {
        chat.findViewById<EditText>(R.id.im_et_input_edit_view).setText(text)
        // Types into the input box and taps send, as a user would.
        chat.findViewById<View>(R.id.im_tv_input_send).performClick()
        val conversation = EMClient.getInstance().chatManager().getConversation(chat.toChatUsername)
        // A send ends in SUCCESS or FAIL. Waiting for either lets the blocked-user test see FAIL
        // instead of timing out. The null-aware calls cover a conversation that does not exist
        // yet.
        waitFor("sent") { conversation?.lastMessage?.status().let { it == EMMessage.Status.SUCCESS || it == EMMessage.Status.FAIL } }
        return conversation!!.lastMessage
    }

    /**
     * Hosts MessageListFragment, the screen listing conversations, in BaseFragmentActivity.
     */
    private fun openMessageList(): BaseFragmentActivity {
        val intent = Intent(app, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, MessageListFragment::class.java.name)
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
    }

    @Test
    fun aTextReachesTheOtherSideUnreadUntilTheChatIsOpened() {
        // 10002 sends first, and only then does the test sign in as 10001. The message therefore
        // arrives while that chat is not open, and it stays unread.
        signIn(bob, "empwd10002")
        sendText(openChat(alice), "hello Alice")

        signIn(alice, "empwd10001")
        val list = openMessageList()
        val rows = list.findViewById<RecyclerView>(R.id.im_conversation_list)
        waitFor("Bob's conversation listed") { rows.adapter!!.itemCount == 1 }
        // Lays the list out so its first row exists as a child view.
        rows.measure(1000, 1000); rows.layout(0, 0, 1000, 1000)
        val row = rows.getChildAt(0)
        assertEquals("1", row.findViewById<TextView>(R.id.unread_msg_number).text.toString())
        assertEquals("Bob", row.findViewById<TextView>(R.id.im_name).text.toString())
        assertEquals("hello Alice", row.findViewById<TextView>(R.id.message).text.toString())

        // Tapping the row starts ChatActivity. Robolectric records the intent instead of launching
        // it, so the test builds the activity from that intent itself.
        row.findViewById<View>(R.id.im_concern_content).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals("em10002", opened.getStringExtra("emId"))
        Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        // Opening the chat marks the conversation read, taking the unread total from 1 to 0.
        waitFor("read") { EMClient.getInstance().chatManager().unreadMessageCount == 0 }
    }

    @Test
    fun theSystemMessagesScreenListsTheServersNotice() {
        // Only the token is saved. The notice screen fetches from the server without any IM
        // session.
        SPManager.setAccessToken("tok-10001")
        val rows = Robolectric.buildActivity(SettingMessageActivity::class.java).setup().get()
                .findViewById<RecyclerView>(R.id.im_setting_list)
        waitFor("the notice listed") { rows.adapter!!.itemCount == 1 }
        rows.measure(1000, 1000); rows.layout(0, 0, 1000, 1000)
        assertEquals("欢迎来到声音房间！", rows.getChildAt(0).findViewById<TextView>(R.id.im_system_notice_text).text.toString())
    }

    @Test
    fun aRedPacketMovesTheCoinsOnce() {
        signIn(alice, "empwd10001")
        val intent = Intent(app, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, IMRedPacketFragment::class.java.name)
                .putExtra("syUserBean", bob as Parcelable)
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.im_red_input_money).setText("100")
        activity.findViewById<View>(R.id.im_red_transfer).performClick()
        // Confirms the transfer in the dialog that the send button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The activity finishes once the server accepts the transfer.
        waitFor("sent") { activity.isFinishing }

        // The caller of this screen receives result code 6 and the amount as a string. On the
        // server, exactly 100 moves: the sender goes from 1000 to 900 and the receiver from 5000
        // to 5100.
        assertEquals(6, shadowOf(activity).resultCode)
        assertEquals("100", shadowOf(activity).resultIntent.getStringExtra("amount"))
        assertEquals(900, server.state().property(10001, "gold"))
        assertEquals(5100, server.state().property(10002, "gold"))
    }

    @Test
    fun aRedPacketOverTheBalanceMovesNothing() {
        signIn(alice, "empwd10001")
        val intent = Intent(app, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, IMRedPacketFragment::class.java.name)
                .putExtra("syUserBean", bob as Parcelable)
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
        // 5000 is more than the sender's balance of 1000, so the transfer is refused.
        activity.findViewById<EditText>(R.id.im_red_input_money).setText("5000")
        activity.findViewById<View>(R.id.im_red_transfer).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A fixed wait, because the assertion is that the activity does not finish. Polling for an
        // event that never comes would only time out.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.isFinishing)
        assertEquals(1000, server.state().property(10001, "gold"))
        assertEquals(5000, server.state().property(10002, "gold"))
    }

    @Test
    fun aBlockedUsersMessageIsRefusedAndNotShown() {
        signIn(alice, "empwd10001")
        // Runs as 10001 with toChatUserName set to em10002. The rest of the test expects 10002's
        // next message to 10001 to be refused.
        ChatModel().apply { toChatUserName = "em10002" }.deleteFriend()

        signIn(bob, "empwd10002")
        val message = sendText(openChat(alice), "are you there?")
        assertEquals(EMMessage.Status.FAIL, message.status())
        // The refusal is recorded under em10001, and the test polls until that record exists.
        waitFor("the refusal remembered") { BlackFriendUtils.isBlackFriend("em10001") != null }

        signIn(alice, "empwd10001")
        val rows = openMessageList().findViewById<RecyclerView>(R.id.im_conversation_list)
        Thread.sleep(1500) // past a few polls
        // Draining the looper after the sleep runs whatever the list posted. An empty list
        // therefore means the refused message never arrived.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, rows.adapter!!.itemCount)
        assertEquals(0, EMClient.getInstance().chatManager().unreadMessageCount)
    }

    @Test
    fun imLoginFailsWithAWrongPassword() {
        // No signIn here. Only the IM credentials are saved, with a wrong password, and login is
        // called directly.
        SPManager.setEMUserName("em10001")
        SPManager.setEMPwd("wrong")
        MessageContentFormatter.login()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // isLoggedInBefore stays false after the failed attempt. The sign-in that follows shows
        // that a correct password still works afterwards.
        assertFalse(EMClient.getInstance().isLoggedInBefore)

        signIn(alice, "empwd10001")
        assertTrue(EMClient.getInstance().isLoggedInBefore)
    }
}
