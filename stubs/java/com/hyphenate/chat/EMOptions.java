// Stand-in for Hyphenate IM 3.x (com.hyphenate.chat): the client's settings. Only auto-login and the
// attachment download switches change what the stand-in does; push (MiPush, FCM) is not served.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean acceptInvitationAlways;
    private boolean autoAcceptGroupInvitation;
    private boolean deleteMessagesAsExitGroup = true;
    private boolean chatroomOwnerLeave;
    private boolean autoTransferMessageAttachments = true;
    private boolean autoDownloadThumbnail = true;

    public boolean isAutoLogin() { return autoLogin; }
    public void setAutoLogin(boolean v) { autoLogin = v; }
    public boolean getRequireAck() { return requireAck; }
    public void setRequireAck(boolean v) { requireAck = v; }
    public boolean getRequireDeliveryAck() { return requireDeliveryAck; }
    public void setRequireDeliveryAck(boolean v) { requireDeliveryAck = v; }
    public boolean getAcceptInvitationAlways() { return acceptInvitationAlways; }
    public void setAcceptInvitationAlways(boolean v) { acceptInvitationAlways = v; }
    public boolean isAutoAcceptGroupInvitation() { return autoAcceptGroupInvitation; }
    public void setAutoAcceptGroupInvitation(boolean v) { autoAcceptGroupInvitation = v; }
    public boolean isDeleteMessagesAsExitGroup() { return deleteMessagesAsExitGroup; }
    public void setDeleteMessagesAsExitGroup(boolean v) { deleteMessagesAsExitGroup = v; }
    public void allowChatroomOwnerLeave(boolean v) { chatroomOwnerLeave = v; }
    public boolean isAutoTransferMessageAttachments() { return autoTransferMessageAttachments; }
    public void setAutoTransferMessageAttachments(boolean v) { autoTransferMessageAttachments = v; }
    public boolean isAutoDownloadThumbnail() { return autoDownloadThumbnail; }
    public void setAutoDownloadThumbnail(boolean v) { autoDownloadThumbnail = v; }
    public boolean getAutodownloadThumbnail() { return autoDownloadThumbnail; }
    /**
     * Both arguments are dropped in this stub, whereas Hyphenate's EMOptions keeps the MiPush app
     * id and key for its push registration.
     */
    public void setMipushConfig(String appId, String appKey) { }
    /**
     * The flag is dropped in this stub, whereas Hyphenate's EMOptions stores it to choose FCM for
     * push.
     */
    public void setUseFCM(boolean useFCM) { }
}
