/*
 * Collects device facts from the file system and from shell commands. It checks for root by
 * looking for su binaries, reads selected system properties by parsing the output of getprop,
 * computes free space in MB through StatFs, and measures how much a directory uses by running du.
 * The command-based methods log their failures and report them through null, a partially filled
 * map, or -1 instead of throwing.
 */
package com.letv.tracker.util;

import android.os.StatFs;

import com.letv.tracker2.util.TrackerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidSysUtil {
	/**
	 * The property names serve two purposes: they are searched for as substrings of getprop lines,
	 * and they are used as the keys of the returned map.
	 */
	private static final String PROPERTY_ANDROID_VERSION = "ro.build.version.release"; 
	private static final String PROPERTY_BUILD_MODEM_VERSION = "gsm.version.baseband";
	private static final String PROPERTY_BUILD_INCREMENTAL = "ro.build.version.incremental"; 
	private static final String PROPERTY_BUILD_ID = "ro.build.id";
	private static final String PROPERTY_BUILD_TAG = "ro.build.tags"; 
	private static final String PROPERTY_LETV_RELEASE = "ro.letv.release.tag";
	private static final String PROPERTY_LETV_BRANCH = "ro.letv.release.branch";
	private static final String ROOT_PATH_1 = "/system/bin/su";
	private static final String ROOT_PATH_2 = "/system/xbin/su"; 
	private static final String TAG = "AgnesTracker_AndroidSysUtil";
	
	/**
	 * Returns true if either su path exists; any exception while checking leaves the result false.
	 */
	public static boolean isRoot() { 
		boolean result = false; 
		try { 
			if ((new File(ROOT_PATH_1)).exists() || (new File(ROOT_PATH_2)).exists()) { 
				result = true; 
			} 
		} 
		catch (Exception e) { 
		} 
	
		return result; 
	} 
	
	
	/**
	 * 
	 * 返回手机属性（getprop）
	 * 错误输出非空时返回null，异常时返回已读取的部分
	 * ro.build.version.release
	 * gsm.version.baseband
	 * ro.build.id
	 * ro.letv.release.branch
	 */
	public static Map<String, String> getProps(){
		// Using a TreeMap means callers iterate the collected properties sorted by key.
		Map<String, String> sysInfo = new TreeMap<String, String>();
		BufferedReader stdIn = null;
		BufferedReader stdErr = null;
		
		try {
			Process p = Runtime.getRuntime().exec("getprop");
			stdIn = new BufferedReader(new InputStreamReader(p.getInputStream(),"utf-8"));
			stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream(),"utf-8"));
			String s = null;
			String match = "\\[(.+?)\\]: \\[(.+?)\\]";
			Pattern pattern = Pattern.compile(match);
			// Each line is checked against the names in this order, and only the first branch that
			// matches is taken. A line such as "[ro.build.id]: [ABC123]" stores "ABC123". A value
			// shown as "[]" does not match the pattern and is skipped. Matching is by substring,
			// so another property whose name contains one of these also matches, and the last such
			// line read decides the stored value.
			while((s = stdIn.readLine()) != null){
				if(s.indexOf(PROPERTY_ANDROID_VERSION) > -1 ){
					Matcher matcher = pattern.matcher(s);
					if (matcher.find()) {
						sysInfo.put(PROPERTY_ANDROID_VERSION, matcher.group(2));
					}
				}else if(s.indexOf(PROPERTY_BUILD_MODEM_VERSION) > -1 ){
					Matcher matcher = pattern.matcher(s);
					if (matcher.find()) {
						sysInfo.put(PROPERTY_BUILD_MODEM_VERSION, matcher.group(2));
					}
				}else if(s.indexOf(PROPERTY_BUILD_ID) > -1 ){
					Matcher matcher = pattern.matcher(s);
					if (matcher.find()) {
						sysInfo.put(PROPERTY_BUILD_ID, matcher.group(2));
					}
				}else if(s.indexOf(PROPERTY_LETV_BRANCH) > -1 ){
					Matcher matcher = pattern.matcher(s);
					if (matcher.find()) {
						sysInfo.put(PROPERTY_LETV_BRANCH, matcher.group(2));
					}
				}
			}
			// Reads stderr after stdout, so a long listing never fills the pipe while stderr is
			// awaited. Any line on stderr means null is returned.
			String errInfo = stdErr.readLine();
			if (errInfo != null) {
				TrackerLog.error(TAG,"", errInfo);
				return null;
			}
			return sysInfo;
		} catch (Exception e) {
			TrackerLog.error(TAG,"", "Get System info failed", e);
			// On an exception the map is returned with whatever was collected before the failure,
			// not null.
			return sysInfo;
		}finally{
			try {
				// If exec failed, the readers are still null, and the exception from close is
				// swallowed by the empty catch.
				stdIn.close();
			} catch (Exception e) {
			}
			try {
				stdErr.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 
	 * 得到存储空间的剩余容量，单位MB
	 */
	public static int getFreeSpace(String dir) {
		// Free space is available blocks times block size, divided down to whole MB: 262144 blocks
		// of 4096 bytes is 1073741824 bytes, which gives 1024.
		StatFs stat = new StatFs(dir);
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long availableCount = stat.getAvailableBlocks();
		long totalSize = blockCount * blockSize ;
		totalSize = totalSize / 1024;
		totalSize = totalSize / 1024;
		
		long freeSize = availableCount * blockSize;
		freeSize = freeSize / 1024;
		freeSize = freeSize / 1024;
		return (int) freeSize;
	}
	
	/**
	 * 
	 * 目录已经占用的空间（du -s 结果除以2048），错误输出非空时返回-1
	 */
	public static int getUsedSize(String src) {
		int used = -1;
		// The path is appended to the command text, and Runtime.exec splits that text on
		// whitespace, so a path containing spaces is passed as several arguments.
		String cmd = "/system/bin/du -s " + src;
		BufferedReader stdIn = null;
		BufferedReader stdErr = null;
		
		try {
			Process  p = Runtime.getRuntime().exec(cmd);
			stdIn = new BufferedReader(new InputStreamReader(p.getInputStream(),"utf-8"));            
			stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream(),"utf-8"));

			// Unlike getProps, this method reads stderr before stdout, and any line on stderr
			// makes the method return -1.
			String errInfo = stdErr.readLine();
			if (errInfo != null) {
				TrackerLog.error(TAG,"", errInfo);
				return -1;
			}
			
            String s = null;
            String match = "^(\\d+?)\\s";
            Pattern pattern = Pattern.compile(match);
            while ((s = stdIn.readLine()) != null) {
            	Matcher matcher = pattern.matcher(s);
            	if (matcher.find()) {
            		// The leading number must be followed by whitespace; for example,
            		// "123456\t/data" gives 123456 / 2048 = 60. When several lines match, the last
            		// one decides the result.
            		used = Integer.parseInt(matcher.group(1)) / 2048;
            	}
            }
        } catch (Exception e) {
        	TrackerLog.error(TAG,"", "Get folder used failed", e);
        	// On an exception the method returns -1, or the value parsed before the failure if one
        	// was.
        	return used;
        } finally {
        	try {
        		stdIn.close();
        	} catch (Exception e) {
        	}
        	try {
        		stdErr.close();
        	} catch (Exception e) {
        	}
        }
        
        return used;
	}
	
}
