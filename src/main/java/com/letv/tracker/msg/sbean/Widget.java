/*
 * Holds one widget request and either forwards it to WidgetSender or persists it as a file for
 * later. sendToServer returns true for any non-null request once it is handed over, and the log
 * line names the widget and app ids. saveToLocal writes the request to a "_temp" file and renames
 * it to the name MessageUtil.getSaveFileName returns for Widget_<sequence>_<ext>_<current time>.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.WidgetSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

public final class Widget extends Message {
	private final static String TAG = "AgnesTracker_sWdgt";

	private int ext;
	private WidgetRequestProto.WidgetRequest toSent;

	public Widget(int eExt, WidgetRequestProto.WidgetRequest toSend) {
		toSent = toSend;
		ext = eExt;
	}

	@Override
	public boolean sendToServer(int snDeltaOrigin) {

		buildMessage();
		if (toSent != null) {
			// Narrowing ext to a byte keeps its low 8 bits, e.g. 257 becomes 1.
			WidgetSender.getInstance().send((byte) ext, toSent);

			TrackerLog.log(TAG, "", "widget:"
					+ toSent.getWidgetId()
					+ "app:"
					+ toSent.getAppId() + "," + SEND_SUCCESSED);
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
			path += "/" + MsgType.Widget + "_" + snEventBegin + "_" + ext + "_"
					+ toSent.getCurrentTime();
			String fileName = MessageUtil.getSaveFileName(path, 0);
			String tempName = fileName + "_temp";
			TrackerLog.log(TAG, "", "saveToLocal:" + fileName);
			try {
				// A failure anywhere here is only logged; the method returns normally and callers
				// cannot tell the save failed.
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
