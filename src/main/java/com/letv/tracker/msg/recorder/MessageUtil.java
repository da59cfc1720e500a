/*
 * Stores tracker requests on disk as length-prefixed records and later lists, reads, clears and
 * deletes them, using static path state shared by every caller. Most helpers append a relative
 * path straight onto the root set by setMsgPath, so that root must be set before they are used;
 * setCachePath separately sets up the unsent and itv folders under a cache root. Each record is a
 * four-byte big-endian length from writeInt followed by the payload, and readInt is used to split
 * a file back into records. Partial requests are appended to size-capped numbered files, while
 * complete requests go into a recN folder together with a done flag that getReqWithDone checks
 * before reading.
 */
package com.letv.tracker.msg.recorder;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.util.TrackerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageUtil {
	private static final String TAG = "AgnesTracker_MsgUtl";
	protected final static String READ_INT_FAILED = "Failed to read a int value from file, reach the end of the file.";
	protected final static String READ_MSG_FAILED = "Failed to read message from file.";
	protected final static String WRITE_MSG_FAILED = "Failed to write message to file.";
	protected final static String CLEAR_FILE_FAILED = "Failed to clear file.";
	protected final static String DELETE_FILE_FAILED = "Failed to delete file.";
	protected final static String MAKE_DIR_FAILED = "Failed to make directory to save message instance.";
	protected final static String CLOSE_FILE_FAILED = "Failed to close file";
	protected final static String DONE_FAILED = "Failed to write a done file";
	protected final static String PARSE_MSG_FAILED = "Failed to parse message from file.";
	/**
	 * Root that relative paths are appended to directly, with no separator added, so relative
	 * paths are expected to start with a slash.
	 */
	private static String msgPath;
	private static String cachePath;
	private static String unsentPath;
	private static String itvPath;

	MessageUtil() {
	}

	public synchronized static void setMsgPath(String path) {
		msgPath = path;
	}

	public synchronized static String getMsgPath() {
		return msgPath;
	}
	
	/**
	 * @Title: getRecFileSize
	 * @Description: 获取Agnes配置中单个记录文件的大小上限
	 * @return int 返回类型
	 */
	private synchronized static int getRecFileSize() {
		return Agnes.getInstance().getConfig().getRecFileSize();
	}

	/**
	 * Derives both folder paths from the given root, so "/c" gives "/c/unsent" and "/c/itv", and
	 * tries to create each one if missing; a failed mkdirs is only logged.
	 */
	public static void setCachePath(String path) {
		cachePath = path;
		unsentPath = path + "/" + "unsent";
		File filepath = new File(unsentPath);
		if (!filepath.exists()) {
			if (filepath.mkdirs()) {
				TrackerLog.log(TAG,
						"", "path:" + unsentPath + " create success");
			}  else {
				TrackerLog.log(TAG,
						"", "path:" + unsentPath + " create fail");
			}
		}
		
		itvPath = path + "/" + "itv";
		File filepathItv = new File(itvPath);
		if (!filepathItv.exists()) {
			if (filepathItv.mkdirs()) {
				TrackerLog.log(TAG,
						"", "path:" + itvPath + " create success");
			}  else {
				TrackerLog.log(TAG,
						"", "path:" + itvPath + " create fail");
			}
		}
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static String getUnsentPath() {
		return unsentPath;
	}
	
	public static String getItvPath() {
		return itvPath;
	}
	
	/**
	 * Returns the first name of the form path_index that does not exist, counting up from index;
	 * with path_3 and path_4 present and index 3, it returns path_5.
	 */
	public static String getSaveFileName(String path, int index) {
		String fileName = path + "_" + Integer.toString(index);
		File file = null;
		while(true) {
			try {
				file = new File(fileName);
				if (file.exists() == false) {
					break;
				}
				index++;
			} catch(Exception e) {
				TrackerLog.error(TAG, "", "failed to get filename");
			}
			fileName = path + "_" + Integer.toString(index);
		}
		
		return fileName;
	}

	private synchronized static int getRecFiles() {
		return Agnes.getInstance().getConfig().getRecFiles();
	}

	
	/**
	 * @Title: writeReq
	 * @Description: 将请求写入msg目录下的文件。
	 * 非完整请求追加到以sid为名的文件中，文件超过大小上限时换用下一个编号的文件；
	 * 完整请求写入rec目录，并写入名为'done'的完成标志文件。
	 * 
	 * @param pathToSave 相对路径
	 * @param sid  唯一标识号
	 * @param req  要写入文件的请求
	 * @param isReq 是否为完整请求，是则写入done标志文件
	 */
	protected static void writeReq(String pathToSave, String sid, byte[] req, boolean isReq) {

		// Partial requests go to the first sid.N file, starting at N=0, that is either missing or
		// still below the configured size limit, so appends move to a new file once one fills up.
		if (!isReq) {
			String tmpdir = getDir(pathToSave);
			String filename = sid + ".0";
			File file = null;
			int i=0;
			
			while(true) {
				try {
					file = new File(tmpdir+"/"+filename);
					if (file.exists() == false) {
						break;
					} else if (file.length() >= getRecFileSize()) {
						
					} else {
						break;
					}
				} catch(Exception e) {
					TrackerLog.error(TAG, pathToSave, "Failed to get file size");
					break;
				}
				// Reached only when the current file is at or above the limit; with a limit of
				// 1024, sid.0 at 1024 bytes and sid.1 at 300 bytes, sid.1 is chosen.
				i++;
				filename = sid + "." + i;
			}
			// Only the file name is passed on; writeRequest resolves the folder again through
			// getDir.
			writeRequest(pathToSave, filename, req, isReq);
		} else {
			// Complete requests: the last path segment keeps its leading slash and is placed below
			// a recN folder inserted in front of it. A path with no slash writes nothing.
			int index = pathToSave.lastIndexOf("/");
			if (index > -1) {
				String pathToReal = pathToSave.substring(0, index);
				String pathToIf = pathToSave.substring(index);
				String tmpdir = getDir(pathToReal);
				String filename = String.format("/rec%d", 0);
				File file = null;
				int i=0;
				
				// Picks the first recN that is not an existing directory, or that holds fewer
				// entries than the configured file count.
				while(true) {
					try {
						file = new File(tmpdir+filename);
						if (file.exists() && file.isDirectory()) {
							File[] files = file.listFiles();
							if (files.length < getRecFiles()) {
								break;
							}
						} else {
							break;
						}
					} catch(Exception e) {
						TrackerLog.error(TAG, pathToSave, "Failed to get file size");
						break;
					}
					i++;
					filename = String.format("/rec%d", i);
				}
				// For pathToSave "/a/b" with rec1 chosen, the request is written to
				// "/a/rec1/b/sid" and the done flag is created beside it.
				writeRequest(pathToReal+filename+pathToIf, sid, req, isReq);
			}	
		}
	}
	
	/**
	 * Appends one record, the length prefix followed by the bytes, to folder/sid, creating the
	 * file if needed. For a complete request it then creates the done flag, after the payload has
	 * reached the stream. If the flag already exists, createNewFile returns false and this is
	 * logged. Errors are logged, not thrown.
	 */
	private static void writeRequest(String pathToSave, String sid, byte[] req, boolean isReq) {
		OutputStream os = null;
		try {
			String tmpdir = getDir(pathToSave);
			os = new FileOutputStream(tmpdir
					+ "/" + sid, true);
			writeInt(os, req.length);
			os.write(req);
			if(isReq) {
				File flagFile = new File(tmpdir + "/" + "done");
	            if (!flagFile.createNewFile()) {
	            	TrackerLog.error(TAG, pathToSave, DONE_FAILED);
	            }
			}
		} catch (Exception e) {
			TrackerLog.error(TAG, pathToSave, WRITE_MSG_FAILED, e);
		}finally{
			if(os != null){
				try {
					os.close();
				} catch (Exception e) {
					TrackerLog.error(TAG, pathToSave, CLOSE_FILE_FAILED, e);
				}
			}
		}
	}
	
	/**
	 * @Title: getReqFiles
	 * @Description: 获取目录下的文件名
	 * @param pathToLoad   相对路径
	 * @return List<String>    返回类型
	 */
	protected static List<String> getReqFiles(String pathToLoad){
		// Collects bare names, not paths, of direct entries, subdirectories included; a missing
		// path or a plain file gives an empty list.
		List<String> reqList = new ArrayList<String>();
		File file = new File(getMsgPath() + pathToLoad);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return reqList;
			}
			for(File tmpFile : files) {
				reqList.add(tmpFile.getName());
			}
		}
		return reqList;
	}
	

	/**
	 * @Title: getReq
	 * @Description: 获取path下的所有请求
	 * @param pathToLoad 待取请求的文件相对路径
	 * @return List<byte[]>    返回类型
	 */
	protected static List<byte[]> getReq(String pathToLoad) {
		List<byte[]> reqList = new ArrayList<byte[]>();
		byte[] req = null;
		InputStream in = null;
		try {
			in = new FileInputStream(getMsgPath() + pathToLoad);
			// Reads records until no bytes remain: each readInt gives a payload length, then a
			// buffer of that size is filled from the stream.
			while (in.available() > 0) {
				int length = readInt(in);
				req = new byte[length];
				if (in.read(req) > -1) {
					reqList.add(req);
				} else {
					TrackerLog.error(TAG, pathToLoad, READ_MSG_FAILED);
				}
			}
		} catch (Exception e) {
			TrackerLog.error(TAG, pathToLoad, READ_MSG_FAILED, e);
			// Any failure, a truncated length prefix included, discards the records already
			// parsed, so the caller gets either all of them or none.
			reqList = new ArrayList<byte[]>();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (Exception e) {
					TrackerLog.error(TAG, pathToLoad, CLOSE_FILE_FAILED, e);
				}
			}
		}
		return reqList;
	}
	
	
	/**
	 * @Title: getReqWithDone
	 * @Description: 返回完整的消息，即done文件存在
	 * @param pathToLoad 相对路径
	 * @param reqName 请求文件名
	 * @return List<byte[]>    返回类型
	 */
	protected static List<byte[]> getReqWithDone(String pathToLoad, String reqName) {
		List<byte[]> reqList = new ArrayList<byte[]>();
		byte[] req = null;
		InputStream in = null;
		File dir =null;
		File file = null;
		File tmpFile = null;
		File flagFile = null;
		dir = new File(getMsgPath() + pathToLoad);
		File[] files = dir.listFiles();
		if (files == null) {
			return reqList;
		}
		
		// Only subfolders holding a done flag are read, and only the first record of their reqName
		// file is taken; an error in one folder is logged and the remaining folders are still
		// read.
		for (int i = 0; i < files.length; i++) {
			tmpFile = files[i];
			if(tmpFile.isDirectory()){
				file = new File(tmpFile.getAbsolutePath()+"/"+reqName);
				flagFile = new File(tmpFile.getAbsolutePath()+"/"+"done");
				if(flagFile.exists()){
					try {
						in = new FileInputStream(file);
						int length = readInt(in);
						req = new byte[length];
						if (in.read(req) > -1) {
							reqList.add(req);
						} else {
							TrackerLog.error(TAG, pathToLoad, READ_MSG_FAILED);
						}
					} catch (Exception e) {
						TrackerLog.error(TAG, pathToLoad, READ_MSG_FAILED, e);
					}finally{
						if(in != null){
							try {
								in.close();
							} catch (Exception e) {
								TrackerLog.error(TAG, pathToLoad, CLOSE_FILE_FAILED, e);
							}
						}
					}
				}
			}
		}
		return reqList;
	}
	
	/**
	 * @Title: getDir
	 * @Description: 获取文件夹，不存在则创建
	 * @param pathToCreate 相对路径
	 * @return String    返回类型
	 */
	protected static String getDir(String pathToCreate) {
		String tmpdir = getMsgPath() + pathToCreate;
		File dirFile = new File(tmpdir);
		// Missing parent folders are created too; an exception thrown during creation is rethrown
		// as TrackerException.
		if (!dirFile.exists()) {
			try {
				dirFile.mkdirs();
			} catch (Exception e) {
				throw new TrackerException(MAKE_DIR_FAILED, e);
			}
		}
		return dirFile.getAbsolutePath();
	}
	
	/**
	 * @Title: isFileExsited
	 * @Description: 文件是否存在
	 * @param pathToFile  相对路径
	 * @return boolean    返回类型
	 */
	protected static boolean isFileExsited(String pathToFile){
		File file = new File(getMsgPath() + pathToFile);
		return file.exists();
	}

	/**
	 * @Title: deleteDir
	 * @Description: 删除目录
	 * @param pathToDel
	 * @return void    返回类型
	 */
	protected static void deleteDir(String pathToDel) {
		// Uses pathToDel exactly as given, with no root prefix. Children are deleted before their
		// folder because File.delete removes only empty directories.
		try {
			File file = new File(pathToDel);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (File tmpFile : files) {
						deleteDir(tmpFile.getAbsolutePath());
					}
				}
				if (!file.delete()) {
					TrackerLog.error(TAG, pathToDel, DELETE_FILE_FAILED);
				}
			}
		} catch (Exception e) {
			TrackerLog.error(TAG, pathToDel, DELETE_FILE_FAILED, e);
		}
	}
	
	/**
	 * @Title: deleteDir
	 * @Description: 删除文件，包括目录
	 * @param pathToDel
	 * @param isAbPath 是否为绝对路径
	 * @return void    返回类型
	 */
	protected static void deleteDir(String pathToDel, boolean isAbPath) {
		if (isAbPath == false) {
			deleteDir(getMsgPath() + pathToDel);
		} else {
			deleteDir(pathToDel);
		}
	}
	
	/**
	 * @Title: clearFile
	 * @Description: 清空文件
	 * @param pathToClear
	 * @return void    返回类型
	 */
	protected static void clearFile(String pathToClear) {
		OutputStream out = null;
		try {
			File file = new File(pathToClear);
			if (file.exists() && !file.isDirectory()) {
				try {
					// Opening without append cuts the file to zero length, and the empty write
					// adds nothing; directories and missing files are left alone.
					out = new FileOutputStream(file);
					out.write("".getBytes("UTF-8"));
				} catch (Exception e) {
					TrackerLog.error(TAG, pathToClear, CLEAR_FILE_FAILED, e);
				}
			}
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {
					TrackerLog.error(TAG, pathToClear, CLOSE_FILE_FAILED, e);
				}
			}
		}
	}
	
	/**
	 * @Title: clearFile
	 * @Description: 清空文件
	 * @param pathToClear
	 * @param isAbPath 是否为绝对路径
	 * @return void    返回类型
	 */
	protected static void clearFile(String pathToClear, boolean isAbPath) {
		if (isAbPath == false) {
			clearFile(getMsgPath() + pathToClear);
		} else {
			clearFile(pathToClear);
		}
	}
	
	// 以大端序写入4字节整数
	public static void writeInt(OutputStream out, int v) throws IOException {
		// Most significant byte first, so 258 is written as the bytes 00 00 01 02.
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 0) & 0xFF);
	}

	// 以大端序读取4字节整数
	public static int readInt(InputStream in) throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// read returns -1 at end of stream, so OR-ing the four values is negative whenever any
		// byte is missing, for example when only three bytes remain.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new TrackerException(READ_INT_FAILED);
		// Rebuilds the value in the order writeInt wrote it, so the bytes 00 00 01 02 give 258.
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
}
