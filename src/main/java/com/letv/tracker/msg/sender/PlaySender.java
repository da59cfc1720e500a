/*
 * Writes one play frame per call. send stores the tag and message and calls sendMessage, and
 * doSendMessage writes them behind the header and returns the header values as a string.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker2.enums.MsgType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends one PlayRequest to the report server: the type code, the hardware type, the extra tag, the
 * big-endian length and the message's bytes, as BatchSender frames a batch.
 */
public final class PlaySender extends Server {
	private byte ext;
	private PlayRequestProto.PlayRequest msg;

	public static PlaySender getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public synchronized void send(byte ext, PlayRequestProto.PlayRequest msg) {
		this.ext = ext;
		this.msg = msg;
		sendMessage();
	}

	@Override
	protected String doSendMessage(OutputStream os) throws IOException {
		byte[] body = msg.toByteArray();
		// The PlayRequest goes out under the VideoPlay code (4), the same request type that
		// VideoPlay and PlaySDK build.
		os.write(MsgType.VideoPlay.getCode());
		os.write(getHardwareType());
		os.write(ext);
		writeInt(os, body.length);
		os.write(body);
		return new StringBuffer().append(MsgType.VideoPlay.getCode()).append(getHardwareType())
				.append(ext).append(body.length).toString();
	}

	static class SingletonHolder {
		private static final PlaySender INSTANCE = new PlaySender();
	}
}
