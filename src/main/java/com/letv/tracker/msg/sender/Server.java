/*
 * Base class for senders that push one framed message per TCP connection and then wait for a
 * one-byte reply. The host and port are static, so every subclass shares them. The constructor
 * picks the host from the operator, then the area, then the configured override, and the static
 * setters can change host and port afterwards. sendMessage opens the socket, has the subclass
 * write the frame through doSendMessage, reads the reply byte, closes everything, and throws on
 * any failure.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker.error.TrackerServerException;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.Configuration;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.CrOpr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class Server {
	/**
	 * These static fields are shared by every sender; whichever constructor or setter ran last
	 * decides where the next message goes.
	 */
	private static String serverIp = "report.tracker.example";
	private static int serverPort = 80;
	private static final String TIMEOUT = "read sever timeout";
	private static final String CONN_ERROR = "Error occurs when connecting server";
	private static final String CLOSE_FAILED = "Error occurs when closing connection";
	private static final String RESPONSE_FAILED = "Get a failed response code from server, head info is : ";

	/**
	 * The hardware byte is the index of the Agnes hardware type, truncated to one byte.
	 */
	protected byte getHardwareType(){
		return (byte)(Agnes.getInstance().getHwtype().getIndex());
	}
	
	/**
	 * An operator URL, when set, takes precedence over the area URL, and the app's report setting
	 * (Configuration.getReportHost) over both.
	 */
	Server(){
		Configuration conf = Agnes.getInstance().getConfig();
		CrOpr copr = Agnes.getInstance().getCopr();
		if(copr != null){
			serverIp = CrOpr.getUrl(copr);
		}else{
			serverIp = Area.getUrl(Agnes.getInstance().getArea());
		}
		// The configured port is applied only when a configured host is present; otherwise the
		// port keeps its current value.
		if(conf.getReportHost() != null){
			serverIp = conf.getReportHost();
			serverPort = conf.getReportPort();
		}
	}
	
	public static void setReportIp(String ip){
		serverIp = ip;
	}
	
	public static void setReportPort(int port){
		serverPort = port;
	}
	
	private static enum Response {
		OK, ERROR
	}

	private static Response parseResCode(int b) {
		return (b == 0) ? Response.OK : Response.ERROR;
	}

	protected void sendMessage() {
		Agnes.getInstance().getConfig().getExt();
		String head = null;
		Socket sock = null;
		OutputStream os = null;
		InputStream is = null;
		Response resCode;
		try {
			sock = new Socket(serverIp, serverPort);
			// With a 20-second read timeout, a server that never replies ends in a
			// SocketTimeoutException, which is rethrown with the TIMEOUT message.
			sock.setSoTimeout(20000);
			os = sock.getOutputStream();
			is = sock.getInputStream();

			head = doSendMessage(os);

			byte[] response = new byte[1];
			// A reply byte of 0 means success. Any other byte, or end of stream before a byte
			// arrives, counts as an error.
			int cnt = is.read(response);
			if (cnt < 0) {
				resCode = Response.ERROR;
			} else {
				resCode = parseResCode(response[0]);
			}
		} catch (SocketTimeoutException e) {
			throw new TrackerException(TIMEOUT, e);
		} catch (Exception e) {
			// Every other failure inside the try, including IOExceptions thrown by doSendMessage,
			// is wrapped with the connection-error message.
			throw new TrackerException(CONN_ERROR, e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					throw new TrackerException(CLOSE_FAILED, e);
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					throw new TrackerException(CLOSE_FAILED, e);
				}
			}

			if (sock != null) {
				try {
					sock.close();
				} catch (Exception e) {
					throw new TrackerException(CLOSE_FAILED, e);
				}
			}
		}

		// This check runs after the finally block, so the socket is already closed when the
		// server-failure exception carries the head text out.
		if (resCode != Response.OK) {
			throw new TrackerServerException(RESPONSE_FAILED + head);
		}
	}

	/**
	 * Writes the int big-endian, most significant byte first; for example, 300 is written as 00 00
	 * 01 2C.
	 */
	protected static void writeInt(OutputStream os, int i) throws IOException {
		int m;
		m = (i >>> 24) & 0xff;
		os.write(m);
		m = (i >>> 16) & 0xff;
		os.write(m);
		m = (i >>> 8) & 0xff;
		os.write(m);
		m = (i >>> 0) & 0xff;
		os.write(m);
	}

	protected abstract String doSendMessage(OutputStream os)
			throws IOException;

}
