/*
 * Holds one batch, either as a BatchRequest protobuf or as a ready compressed byte array, and
 * sends it through the batch sender singleton or saves it under the unsent path. The byte array
 * takes precedence in both sending and saving, so the file type and its content follow whichever
 * form is present. saveToLocal(int) only builds the file name, while saveToLocal(String) writes to
 * a temporary file and then renames it.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker.msg.sender.BatchSender;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 批量(BatchRequest/CmpsBatch)消息类
 * 
 */
public final class Batch extends Message {

	private int ext;// 扩展标识
	private BatchRequestProto.BatchRequest toSent = null;
	/**
	 * Set only by the byte-array constructor; when non-null it is sent and saved instead of
	 * toSent.
	 */
	private byte[] bzipmsg = null;
	private static final String TAG = "AgnesTracker_sBatch";

	public Batch(int ext, BatchRequestProto.BatchRequest m) {
		this.ext = ext;
		this.toSent = m;

	}

	public Batch(int ext, byte[] m) {
		this.ext = ext;
		this.bzipmsg = m;

	}

	public byte[] getBzipmsg() {
		return bzipmsg;
	}

	@Override
	public boolean sendToServer(int sequence) {
		if (bzipmsg != null) {
			BatchSender.getInstance().send((byte)ext, bzipmsg);
			TrackerLog.log(TAG, "", "CmpsBatch:@" + Integer.toHexString(hashCode()) + ",Send success.");
			return true;
		} else if (toSent != null) {
			Agnes.getInstance();
			BatchSender.getInstance().send((byte)ext,toSent);
			TrackerLog.log(TAG, "", "Batch:@" + Integer.toHexString(hashCode()) + ",Send success.");
			return true;
		}
		// Reached only when both forms are null, so nothing is sent.
		return false;
	}

	@Override
	public void buildMessage() {

	}

	@Override
	public synchronized void saveToLocal(int sequence) {
		String path = MessageUtil.getUnsentPath();
		if (bzipmsg != null) {
			// With the byte-array constructor toSent stays null, so the current clock time ends
			// the name instead of a request time.
			path += "/" + MsgType.CmpsBatch + "_" + sequence + "_" + ext + "_"
					+ (toSent != null ? toSent.getCurrentTime() : System.currentTimeMillis());
		} else {
			path += "/" + MsgType.Batch + "_" + sequence + "_" + ext + "_"
					+ toSent.getCurrentTime();
		}
		path = MessageUtil.getSaveFileName(path,0);
		saveToLocal(path);
	}

	/**
	 * Takes a full target name. The data first goes to that name plus _temp and is renamed only
	 * after close, so a write that throws leaves only the temp file.
	 */
	public void saveToLocal(String path) {
		synchronized (this) {
			String tempPath = path + "_temp";
			FileOutputStream out = null;
			if (bzipmsg != null) {
				try {
					out = new FileOutputStream(tempPath);
					out.write(bzipmsg);
					out.close();
					new File(tempPath).renameTo(new File(path));
					TrackerLog.log(TAG, "", "saveToLocal:" + path);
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
			} else {
				if (toSent != null) {
					try {
						out = new FileOutputStream(tempPath);
						toSent.writeTo(out);
						out.close();
						new File(tempPath).renameTo(new File(path));
						TrackerLog.log(TAG, "", "saveToLocal:" + path);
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
	}

}
