/*
 * Sends a batch of tracking data to the report server using the socket exchange in Server. The
 * payload is either a protobuf batch request or a byte array that the caller has already
 * compressed. Each send method stores the ext byte and the payload in instance fields, then calls
 * sendMessage, which calls back into doSendMessage to write the frame. Both send methods are
 * synchronized on the single shared instance, so one send cannot overwrite another's fields while
 * its frame is being written. The class also holds two decompression helpers: one for the first
 * entry of a zip archive and one for gzip data.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.util.TrackerLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class BatchSender extends Server{
	private static final String TAG = "AgnesTracker_BatchSender";
	
	/**
	 * When this field is non-null, doSendMessage takes the compressed path; otherwise it
	 * serializes msg.
	 */
	private byte[] mzipmsg = null;
	private byte ext;
	private BatchRequestProto.BatchRequest msg;
	
	public static BatchSender getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	public synchronized void send(byte ext, BatchRequestProto.BatchRequest msg){
		// The field is cleared here so that a compressed payload left over from an earlier call is
		// not sent in place of this request.
		mzipmsg = null;
		this.ext = ext;
		
		// The send time is added to a rebuilt copy as a "send_time" property holding epoch
		// milliseconds, so the caller's message object is left unchanged.
		BatchRequestProto.BatchRequest.Builder builder = msg.toBuilder();
		builder.addProps(CommonMsgProto.CommonMsg.Property.newBuilder()
				.setKey("send_time")
				.setValue(Long.toString(System.currentTimeMillis())));
		this.msg = builder.build();
		
		sendMessage();
	}

	/**
	 * The caller's array reference is stored and written as it is; its length becomes the frame's
	 * length field.
	 */
	public synchronized void send(byte ext, byte[] zipmsg){
		this.ext = ext;
		mzipmsg = zipmsg;
		
		sendMessage();
	}
	
	@Override
	protected String doSendMessage(OutputStream os) throws IOException {
		String head;
		// Both branches write the same frame: a type byte, a hardware byte, the ext byte, a 4-byte
		// big-endian body length, and then the body.
		if (mzipmsg != null) {
			os.write(MsgType.CmpsBatch.getCode());
			os.write(getHardwareType());
			os.write(ext);
			int msglen = mzipmsg.length;
			writeInt(os, msglen);
			os.write(mzipmsg);
			StringBuffer sb = new StringBuffer();
			// The head text is used only in the server-failure message. This branch appends the
			// type code as hex of its unsigned byte value, while the other branch appends it in
			// decimal.
			sb.append(Integer.toHexString(MsgType.CmpsBatch.getCode() & 0xff)).append(getHardwareType())
			.append(ext).append(msglen);
			head = sb.toString();
		}else{
			os.write(MsgType.Batch.getCode());
			os.write(getHardwareType());
			os.write(ext);
			// The length must match the bytes that writeTo emits, so the message is serialized
			// once here to measure it and a second time to write it.
			int msglen = msg.toByteArray().length;
			writeInt(os, msglen);
			msg.writeTo(os);
			StringBuffer sb = new StringBuffer();
			sb.append(MsgType.Batch.getCode()).append(getHardwareType())
			.append(ext).append(msglen);
			head = sb.toString();
		}
		return head;
	}
	
	/**
	 * 解压zip字节数组中的第一个条目
	 */
	private byte[] unzipBytes(byte[] buff) throws IOException{     
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(buff,0,buff.length);
        BufferedInputStream bIn = new BufferedInputStream(in);
        ZipInputStream zipInput = new ZipInputStream(bIn);
        ZipEntry file = zipInput.getNextEntry();
        byte[] filecontent = null;
        if(file != null){
            // The buffer is sized from the compressed size. When that size is unknown (negative),
            // the entry name is parsed as a decimal length instead, so a non-numeric name makes
            // parseLong throw.
            long size = file.getCompressedSize();
            int totalRead = 0 ;
            
            // 大小未知时以条目名作为长度
            if(size < 0){
            	filecontent = new byte[(int) Long.parseLong(file.getName())];
            }else{
            	filecontent = new byte[(int) size];
            }
            do{
            	// Each read fills the buffer from offset 0 and is copied out at once, so
            	// overwriting the buffer on the next pass loses nothing; the loop ends once the
            	// total read reaches the buffer length.
            	int readCount = zipInput.read(filecontent, 0, filecontent.length - totalRead);
            	totalRead = totalRead + readCount;
            	out.write(filecontent, 0, readCount);
            	out.flush();
            }while(totalRead < filecontent.length);
        }
        zipInput.close();
        byte content[] = out.toByteArray(); 
        out.flush();
        out.close(); 
        return content; 
    } 
	
	/**
	 * Inflates a complete gzip stream in 1024-byte chunks and returns the result. Any failure is
	 * logged and produces null rather than a partial result.
	 */
	public static byte[] ungZip(byte[] zippedMsg) {
	    byte[] buffer = null;
	    // 创建输出流
	    ByteArrayOutputStream out = null;
	    ByteArrayInputStream in = null;
	    GZIPInputStream unZip = null;
	    // 每次读取的字节数
	    int offset = 0;
	    try {
	        in = new ByteArrayInputStream(zippedMsg);
	        unZip = new GZIPInputStream(in);
	        buffer = new byte[1024];
	        out = new ByteArrayOutputStream();
	        while ((offset = unZip.read(buffer, 0, buffer.length)) != -1) {
	            out.write(buffer, 0, offset);
	        }
	        buffer = out.toByteArray();
	        out.flush();
	    } catch (Exception e) {
	    	buffer = null;
	    	TrackerLog.error(TAG, "", "ungZip msg err", e);
	    } finally {
	        try {
	            if(null != in){
	                in.close();
	            }
	            if(null != unZip){
	                unZip.close();
	            }
	            if(null != out){
	                out.close();
	            }
	        } catch (Exception e) {
	        	TrackerLog.error(TAG, "", "ungZip close outputstream err", e);
	        }
	    }
	    return buffer;
	}
	
	/**
	 * The instance is created on the first getInstance call. Creating it runs Server's
	 * constructor, which chooses the report host from the Agnes settings current at that moment.
	 */
	static class SingletonHolder {
		private static final BatchSender INSTANCE = new BatchSender();
	}
}
