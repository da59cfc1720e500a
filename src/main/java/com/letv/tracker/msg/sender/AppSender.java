/*
 * Writes one App frame per call through the Server base class. send parks the tag and the message
 * in fields and calls sendMessage. doSendMessage writes the frame to the given stream and returns
 * a summary string of its header values.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker2.enums.MsgType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends one AppRequest to the report server: the type code, the hardware type, the extra tag, the
 * big-endian length and the message's bytes, as BatchSender frames a batch.
 */
public final class AppSender extends Server {
	private byte ext;
	private AppRequestProto.AppRequest msg;

	public static AppSender getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public synchronized void send(byte ext, AppRequestProto.AppRequest msg) {
		this.ext = ext;
		this.msg = msg;
		sendMessage();
	}

	@Override
	protected String doSendMessage(OutputStream os) throws IOException {
		byte[] body = msg.toByteArray();
		os.write(MsgType.App.getCode());
		os.write(getHardwareType());
		os.write(ext);
		writeInt(os, body.length);
		os.write(body);
		// The values are appended as decimal digits with no separator. For example, code 1, a
		// hardware type that appends as 2, tag 0 and a 300-byte body give "120300".
		return new StringBuffer().append(MsgType.App.getCode()).append(getHardwareType())
				.append(ext).append(body.length).toString();
	}

	static class SingletonHolder {
		private static final AppSender INSTANCE = new AppSender();
	}
}
