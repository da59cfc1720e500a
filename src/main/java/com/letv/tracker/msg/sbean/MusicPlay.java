/*
 * Wraps one music-play request that is either passed to MusicPlaySender or written to the unsent
 * directory. sendToServer reports true whenever a request is held, regardless of what the sender
 * later does with it. saveToLocal names the file MusicPlay_<sequence>_<ext>_<current time> and
 * writes it through a temporary name.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.MusicPlaySender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

public final class MusicPlay extends Message {

	private MusicPlayRequestProto.MusicPlayRequest toSent;

	private int ext;
	private final static String TAG = "AgnesTracker_sMP";

	public MusicPlay(int eExt, MusicPlayRequestProto.MusicPlayRequest toSend) {
		toSent = toSend;
		ext = eExt;
	}

	@Override
	public boolean sendToServer(int snDeltaOrigin) {
		buildMessage();
		if (toSent != null) {
			// The cast keeps only the low 8 bits of ext, so 300 becomes 44.
			MusicPlaySender.getInstance().send((byte) ext, toSent);

			TrackerLog.log(TAG, "", "musicplay:" + toSent.getPlayId() + ",@"
					+ Integer.toHexString(hashCode()) + "," + SEND_SUCCESSED);
			return true;
		}
		return false;
	}

	@Override
	public void buildMessage() {

	}

	@Override
	public synchronized void saveToLocal(int snEventBegin) {

		if (toSent != null) {
			FileOutputStream sbr = null;
			String path = MessageUtil.getUnsentPath();
			path += "/" + MsgType.MusicPlay + "_" + snEventBegin + "_" + ext
					+ "_" + toSent.getCurrentTime();
			String fileName = MessageUtil.getSaveFileName(path, 0);
			String tempName = fileName + "_temp";
			TrackerLog.log(TAG, "", "saveToLocal:" + fileName);
			try {
				// Bytes go to the "_temp" name and are renamed to the final name afterwards, so
				// the final name shows up only after writing.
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
