/*
 * Base for tracker messages that are sent or stored locally: subclasses supply buildMessage,
 * sendToServer and saveToLocal, and may use the two compression helpers and the shared log
 * strings. ZipMsg yields a ZIP archive with one deflated entry, while gZipMsg yields a gzip
 * stream. Both log input and output sizes and leave their result null when compression throws.
 */
package com.letv.tracker.msg.sbean;

import com.letv.tracker2.util.TrackerLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class Message {
	protected static final String SEND_SUCCESSED = "Send success.";
	protected static final String SEND_FAILED = "Send failed, will try later.";
	protected static final long SECOND_TO_MS = 1000;

	private static final String TAG = "AgnesTracker_Message";

	/*
	 * ZIP COMPRESS
	 */
	protected byte[] ZipMsg(byte[] bytesMsg) {

		// The single entry is named after the input length, so 2048 input bytes produce an entry
		// called "2048".
		byte[] outPutByte = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		ZipOutputStream zipOutputString = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream(bytesMsg.length);
			bufferedOutputStream = new BufferedOutputStream(
					byteArrayOutputStream);
			zipOutputString = new ZipOutputStream(bufferedOutputStream);
			ZipEntry zipEntry = new ZipEntry(String.valueOf(bytesMsg.length));
			zipEntry.setMethod(ZipEntry.DEFLATED);
			zipEntry.setSize(bytesMsg.length);
			zipOutputString.putNextEntry(zipEntry);
			zipOutputString.write(bytesMsg, 0, bytesMsg.length);
			zipOutputString.flush();
			bufferedOutputStream.flush();
			byteArrayOutputStream.flush();
			// Closing the zip stream writes the entry trailer and central directory, so the bytes
			// taken next form a complete archive.
			zipOutputString.close();

			outPutByte = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			bufferedOutputStream.close();
		} catch (Exception e) {
			TrackerLog.error(TAG, "", "ZipMsg err", e);
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					bufferedOutputStream.close();
				}
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
				if (zipOutputString != null) {
					zipOutputString.close();
				}

			} catch (Exception e) {
				TrackerLog.error(TAG, "", "ZipMsg close input stream err", e);
			}
		}
		TrackerLog.log(TAG, "", "ZipMsg:input:" + bytesMsg.length + ",output:"
				+ outPutByte.length);
		return outPutByte;
	}

	// 压缩
	public static byte[] gZipMsg(byte[] data) {
		byte[] b = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		GZIPOutputStream gzip = null;
		try {

			byteArrayOutputStream = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(byteArrayOutputStream);
			gzip.write(data);
			// finish() writes the gzip trailer without closing the buffer, so toByteArray right
			// after returns the complete stream.
			gzip.finish();
			b = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			TrackerLog.error(TAG, "", "gZipMsg err", e);
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (gzip != null) {
					gzip.close();
				}
			} catch (Exception e) {
				TrackerLog
						.error(TAG, "", "gZipMsg close outputstream err", e);
			}
		}
		TrackerLog.log(TAG, "", "gZipMsg:input:" + data.length + ",output:"
				+ b.length);
		return b;
	}

	/**
	 * Subclasses put the int argument into file names; MusicPlay, VideoPlay and Widget call
	 * buildMessage first in sendToServer.
	 */
	public abstract void buildMessage();
	public abstract boolean sendToServer(int snEventBegin);
	public abstract void saveToLocal(int snEventBegin);
}
