/*
 * Holds one environment request and either sends it through the environment sender singleton or
 * writes it to a file under the unsent path. Both paths clear the request after use, so each
 * object delivers its data once. After a send, a save does nothing, and after a save, a send
 * returns false.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.EnvSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 环境信息类
 * 
 */
public class Environment extends Message {
	private int ext;

	private EnvironmentRequestProto.EnvironmentRequest toSend;
	private static final String TAG = "AgnesTracker_sEnv";

	public Environment(int ext, EnvironmentRequestProto.EnvironmentRequest toSend) {
		this.ext = ext;
		this.toSend = toSend;
	}

	@Override
	public boolean sendToServer(int sequence) {
		buildMessage();
		if (toSend != null) {
			EnvSender.getInstance().send((byte)ext, toSend);
			// Cleared only after send returns, so an exception from the sender keeps the request
			// for a later save.
			toSend = null;
			TrackerLog.log(TAG, "", "env:@" + Integer.toHexString(hashCode()) + ",Send success.");
			return true;
		}
		return false;
	}

	@Override
	public void saveToLocal(int sequence) {
		synchronized (this) {
			TrackerLog.log(TAG, "", "saveToLocal:env");
			buildMessage();
			if (toSend != null) {
				// The file name joins the MsgType.Environment text, the sequence, ext and the
				// request's current time with underscores.
				String path = MessageUtil.getUnsentPath() + "/" + MsgType.Environment + "_" + sequence + "_"
						+ ext + "_" + toSend.getCurrentTime();
				path = MessageUtil.getSaveFileName(path,0);
				String tempPath = path + "_temp";
				TrackerLog.log(TAG, "", "saveToLocal:" + path);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(tempPath);
					toSend.writeTo(out);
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
				// 保存完清空
				toSend = null;
			}
		}
	}

	@Override
	public void buildMessage() {

	}

}
