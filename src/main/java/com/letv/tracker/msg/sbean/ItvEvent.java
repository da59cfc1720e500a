/*
 * Stores an event by merging it into a batch file on disk rather than sending it over the network.
 * sendToServer finds the send interval the current moment falls in, names the file from that slot
 * start, snDelta and ext, and walks numbered suffixes to one with room. An existing file is parsed
 * and extended; otherwise a new batch with header fields is begun. Either way the result is
 * written back through Batch.saveToLocal.
 */
package com.letv.tracker.msg.sbean;

import android.os.SystemClock;

import com.letv.tracker.msg.RequestBuilder;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.recorder.MessageUtil;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class ItvEvent extends Message {
	private static final String TAG = "AgnesTracker_sItvEvt";
	private int ext;
	/**
	 * Wall-clock time at construction; it becomes the batch's current time only when this event
	 * starts a new file.
	 */
	private long timestamp;
	private EventRequestProto.EventRequest toSent;

	public ItvEvent(int eExt, EventRequestProto.EventRequest toSend) {
		ext = eExt;
		toSent = toSend;
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Returns true only after the merged batch is saved; false with no event held or when parsing
	 * or saving throws.
	 */
	@Override
	public synchronized boolean sendToServer(int snDelta) {

		boolean ret = false;
		if (null == toSent) {
			return ret;
		}
		FileInputStream fileInputStream = null;

		String path = MessageUtil.getItvPath();
		long nowTs = SystemClock.elapsedRealtime();
		long ebBegintime = Agnes.getInstance().getLaunch_ts();
		long sendItv = Agnes.getSendItv();
		// Counts the whole send intervals passed since elps_ts: nowTs 2600, elps_ts 500 and
		// sendItv 1000 give 2, so the slot start becomes launch_ts plus 2000.
		long tempFlag = (nowTs - Agnes.getInstance().getElps_ts()) / sendItv;
		// align the batch start time to the send interval
		ebBegintime = ebBegintime + tempFlag * sendItv;
		String fileNamePre = path + "/" + MsgType.Batch + "_" + snDelta + "_"
				+ ext + "_" + ebBegintime;
		String fileName = fileNamePre + "_0";
		File inputFile;

		try {
			int count = 0;
			// Starts at suffix _0 and moves to _1, _2 and so on while the file exists and adding
			// this event would push it past Batch.getMAXLEN(); an absent file or one with room
			// ends the search.
			while (true) {
				inputFile = new File(fileName);
				try {

					if (inputFile.exists()) {
						long tempLength = inputFile.length()
								+ toSent.getSerializedSize();
						if (tempLength > com.letv.tracker2.agnes.Batch.getMAXLEN()) {
							count++;
							fileName = fileNamePre + "_" + count;
							continue;
						}
					}
					break;
				} catch (Exception e) {
					TrackerLog.error(TAG, "", "failed to get filename");
				}
			}

			Batch batch = null;
			BatchRequestProto.BatchRequest.Builder br = null;
			try {
				if (inputFile.exists()) {
					fileInputStream = new FileInputStream(fileName);
					// 合并
					br = BatchRequestProto.BatchRequest.parseFrom(fileInputStream).toBuilder();
					fileInputStream.close();
				} else {
					br = BatchRequestProto.BatchRequest.newBuilder();
					br.setCurrentTime(timestamp);
					br.setStartId(RequestBuilder.getStartId());
					Map<String, String> IMEIs = RequestBuilder.getIMEIs();
					br.addProps(CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_jnfj")
							.setValue(IMEIs.get("imei")));

					br.addProps(CommonMsgProto.CommonMsg.Property.newBuilder()
							.setKey("agnes_fuuid").setValue(IMEIs.get("fuuid")));

					br.addProps(CommonMsgProto.CommonMsg.Property.newBuilder().setKey("agnes_uuid")
							.setValue(IMEIs.get("uuid")));

				}

				br.addEvents(toSent);
				batch = new Batch(ext, br.build());
				batch.saveToLocal(fileName);
				ret = true;
			} catch (Exception e) {
				TrackerLog.error(TAG, "", "add event to batch err", e);
			}
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					TrackerLog.log(TAG, "", "close input file err");
				}
			}
		}
		return ret;
	}

	@Override
	public void buildMessage() {

	}

	@Override
	public synchronized void saveToLocal(int snEventBegin) {

	}

}
