/*
 * Holds one event request and either passes it to the event sender singleton or writes it as a
 * file under the unsent path, writing to a _temp name first and then renaming it. The request is
 * kept after sending or saving, so the same event can be handled again. buildMessage is empty.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.EventSender;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 点击/事件(EventRequest)消息类
 * 
 */
public final class Event extends Message {
	private int ext;// 扩展标识
	private EventRequestProto.EventRequest toSent;
	private static final String TAG = "AgnesTracker_sEvt";

	public Event(int ext, EventRequestProto.EventRequest m) {
		this.ext = ext;
		this.toSent = m;
	}

	@Override
	public boolean sendToServer(int sequence) {
		buildMessage();
		// Only a null request given to the constructor leads here, as buildMessage does not fill
		// it.
		if (toSent == null) {
			return false;
		}
		EventSender.getInstance().send((byte)ext,toSent);
		TrackerLog.log(TAG, "", "event:" + toSent.getEventId() + ",app:" + toSent.getAppId() + ",widget:" + toSent.getWidgetId() + ",Send success.");
		return true;
	}

	@Override
	public void saveToLocal(int sequence) {
		synchronized (this) {
			// A null request makes the save a no-op with no log entry.
			if (toSent != null) {
				String path = MessageUtil.getUnsentPath() + "/" + MsgType.Event + "_" + sequence + "_" + ext + "_" + toSent.getCurrentTime();
				path = MessageUtil.getSaveFileName(path, 0);
				TrackerLog.log(TAG, "", "saveToLocal:" + path);
				String tempPath = path + "_temp";
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(tempPath);
					toSent.writeTo(out);
					new File(tempPath).renameTo(new File(path));
				} catch (Exception e) {
					TrackerLog.error(TAG, "", "saveToLocal:" + path + " failed",e);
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
