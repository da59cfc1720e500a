/*
 * Maps each message kind to the one-byte code that a sender writes first in its frame.
 */
package com.letv.tracker2.enums;

/**
 * The kinds of message the tracker sends. The name is the prefix of a cached message's file name
 * (MessageProcessor reads it back with valueOf), the ordinal travels in a handler message, and the
 * code is the first byte of the frame a sender writes.
 */
public enum MsgType {
	App(1), Event(2), Widget(3), VideoPlay(4), MusicPlay(5), Environment(6), Batch(7), ItvEvent(8),
	/** A batch sent as compressed bytes; its code is logged as unsigned hex (0x8a). */
	CmpsBatch(0x8A);

	private final int code;

	private MsgType(int code) {
		this.code = code;
	}

	/**
	 * The cast keeps the low eight bits, so 0x8A (138) becomes -118 as a Java byte;
	 * OutputStream.write still sends 0x8A.
	 */
	public byte getCode() {
		return (byte) code;
	}
}
