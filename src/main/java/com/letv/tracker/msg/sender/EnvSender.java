/*
 * Writes one Environment frame per call. send stores the tag and message for doSendMessage, which
 * writes the frame to the stream it is given and returns its header values run together as a
 * string.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker2.enums.MsgType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends one EnvironmentRequest to the report server: the type code, the hardware type, the extra tag, the
 * big-endian length and the message's bytes, as BatchSender frames a batch.
 */
public final class EnvSender extends Server {
	private byte ext;
	private EnvironmentRequestProto.EnvironmentRequest msg;

	public static EnvSender getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The fields are set and sendMessage runs under this instance's lock, so a concurrent send
	 * cannot swap in its own tag or message while this call is running.
	 */
	public synchronized void send(byte ext, EnvironmentRequestProto.EnvironmentRequest msg) {
		this.ext = ext;
		this.msg = msg;
		sendMessage();
	}

	@Override
	protected String doSendMessage(OutputStream os) throws IOException {
		byte[] body = msg.toByteArray();
		os.write(MsgType.Environment.getCode());
		os.write(getHardwareType());
		os.write(ext);
		writeInt(os, body.length);
		os.write(body);
		return new StringBuffer().append(MsgType.Environment.getCode()).append(getHardwareType())
				.append(ext).append(body.length).toString();
	}

	static class SingletonHolder {
		private static final EnvSender INSTANCE = new EnvSender();
	}
}
