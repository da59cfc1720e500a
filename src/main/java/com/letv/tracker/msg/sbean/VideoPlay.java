/*
 * Carries one video-play request to PlaySender, or stores it under the unsent directory when asked
 * to save. sendToServer returns true as soon as a non-null request has been handed over, and false
 * only when none is held. saveToLocal builds a name from VideoPlay, the sequence argument, ext and
 * the request's current time.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.PlaySender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

public final class VideoPlay extends Message {

	private PlayRequestProto.PlayRequest toSent;

	private int ext;
	private final static String TAG = "AgnesTracker_sVP";

	public VideoPlay(int eExt, PlayRequestProto.PlayRequest toSend) {
		toSent = toSend;
		ext = eExt;
	}

	@Override
	public boolean sendToServer(int snDeltaOrigin) {

		buildMessage();
		if (toSent != null) {
			// ext is narrowed to a byte here, keeping only its low 8 bits.
			PlaySender.getInstance().send((byte) ext, toSent);

			TrackerLog.log(TAG, "", "videoplay:" + toSent.getPlayId() + ",@"
					+ Integer.toHexString(hashCode()) + "," + SEND_SUCCESSED);
			return true;
		}

		return false;
	}

	@Override
	public void buildMessage() {

	}

	@Override
	public void saveToLocal(int snEventBegin) {
		if (toSent != null) {
			FileOutputStream sbr = null;
			String path = MessageUtil.getUnsentPath();
			path += "/" + MsgType.VideoPlay + "_" + snEventBegin + "_" + ext
					+ "_" + toSent.getCurrentTime();
			String fileName = MessageUtil.getSaveFileName(path, 0);
			String tempName = fileName + "_temp";
			TrackerLog.log(TAG, "", "saveToLocal:" + fileName);
			try {
				// Writing under "_temp" and renaming afterwards means the final file name only
				// appears once the request has been written.
				sbr = new FileOutputStream(tempName);
				toSent.writeTo(sbr);
				File saveFile = new File(tempName);
				File wirteFile = new File(fileName);
				saveFile.renameTo(wirteFile);
			} catch (Exception e) {
				TrackerLog.error(TAG, "", "saveToLocal:" + fileName
						+ " failed", e);
			} finally {
				if (sbr != null) {
					try {
						sbr.close();
					} catch (Exception e) {
						TrackerLog.error(TAG, "", "close file outputstream error", e);
					}
				}
			}
		}
	}
}
