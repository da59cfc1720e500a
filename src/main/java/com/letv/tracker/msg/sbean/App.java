/*
 * Holds one app request with its ext flag, and either passes it to the app sender singleton or
 * writes it as a file under the unsent path. buildMessage is empty, so the request is never
 * changed here and the same object can be sent or saved more than once.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.AppSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

public final class App extends Message {


	private int ext;
	private AppRequestProto.AppRequest toSent;
	private static final String TAG = "AgnesTracker_sApp";

	public App(int ext, AppRequestProto.AppRequest m) {
		this.ext = ext;
		this.toSent = m;
	}



	@Override
	public boolean sendToServer(int sequence) {
		buildMessage();
		if (toSent == null) {
			return false;
		}
		// The cast keeps only the low 8 bits of ext, so 300 is sent as 44.
		AppSender.getInstance().send((byte)ext, toSent);
		TrackerLog.log(TAG, "", "app:"+toSent.getAppId() + ",@" + Integer.toHexString(hashCode()) + ",Send success.");
		return true;
	}

	@Override
	public void saveToLocal(int sequence) {
		synchronized (this) {
			if (toSent != null) {
				// For sequence 5 and ext 3, the name is the unsent path, a slash and the
				// MsgType.App text, then _5_3_ and the request's current time.
				String path = MessageUtil.getUnsentPath() + "/" + MsgType.App + "_" + sequence + "_" + ext + "_" + toSent.getCurrentTime();
				path = MessageUtil.getSaveFileName(path,0);
				String tempPath = path + "_temp";
				TrackerLog.log(TAG, "", "saveToLocal:" + path);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(tempPath);
					toSent.writeTo(out);
					new File(tempPath).renameTo(new File(path));
				} catch (Exception e) {
					TrackerLog.error(TAG, "", "saveToLocal:" + path + " failed", e);
				} finally {
					if(out!=null){
						try {
							out.close();
						} catch (Exception e) {
							TrackerLog.error(TAG, "", "close file outputstream error", e);
						}
					}
				}
			}
		}
	} 

	@Override
	public void buildMessage() {

	}

}
