/*
 * Static text helpers: emptiness check, fixed-position date parts and formatting, byte buffer and
 * hex conversion, and a search of the app's dex entries for a class name.
 */
package com.le.lebz.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/** 
 * DESCRIPTION:一个关于字符文本处理的工具
 */
public class StringUtils {
	public static final int SPLIT_YEAR = 0;
	public static final int SPLIT_MONTH = 1;
	public static final int SPLIT_DAY = 2;
	public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
	
	/**
	 * Expects a "yyyy-MM-dd" style string: year is chars 0-3, month chars 5-6, day chars 8-9. A
	 * shorter string throws StringIndexOutOfBoundsException and non-digits throw
	 * NumberFormatException.
	 */
	public static int getYMD(String date, int format) {
		int res = 0;
		switch (format) {
		case SPLIT_YEAR:
			res = Integer.parseInt(date.substring(0, 4));
			break;
		case SPLIT_MONTH:
			res = Integer.parseInt(date.substring(5, 7));
			break;
		case SPLIT_DAY:
			res = Integer.parseInt(date.substring(8, 10));
			break;
		default:
			// Any format other than the three SPLIT constants is rejected.
			throw new IllegalArgumentException();
		}
		return res;
	}
	
	public static String getTime(Date date) {
		LogUtils.d("getTime choice date millis: "+date.getTime());
        // Uses the default locale and time zone, so the day shown depends on the device setting.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

	public static String byteBuffer2String(ByteBuffer buffer, Charset charset) {
		byte[] bytes;
		// With a backing array the whole array is decoded, ignoring position, limit and array
		// offset. Otherwise the buffer is rewound and read from 0 to its limit, which leaves it at
		// its limit afterwards.
		if (buffer.hasArray()) {
			bytes = buffer.array();
		} else {
			buffer.rewind();
			bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
		}
		return new String(bytes, charset);
	}

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not "".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns negative bytes into 0..255, so byte -1 becomes 255 and "ff"; byte 10
            // gives "a", which the zero below pads to "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

	/**
	 * Walks every class name in the APK's dex file and returns the first name that contains both
	 * key_member and key_class, or null when none matches or the file cannot be read.
	 */
	public static String getClassName(Context context,String key_member,String key_class){
		List<String> classNameList = new ArrayList<String>();
		try {
			DexFile df = new DexFile(context.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
			Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
			while (enumeration.hasMoreElements()) {//遍历
				String className = enumeration.nextElement();
				if (className.contains(key_member)) {//在当前所有可执行的类里面查找包含key_member的所有类
					classNameList.add(className);
					if(className.contains(key_class)){
						return className;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
