/*
 * Names the partner operators, each with a stats host and an area held in static maps that
 * buildUrls fills; getUrl and getArea both need buildUrls to have run first.
 */
package com.letv.tracker2.enums;

import java.util.EnumMap;
import java.util.HashMap;

public enum CrOpr {

	GuoGuang("GuoGuang"), YiDao("yidao");

	private String oprId;
	/**
	 * Keyed by the operator id string rather than the constant; both operators map to CN.
	 */
	private static HashMap<String, Area> marea;
	private static EnumMap<CrOpr, String> murl;

	private CrOpr(String oprId) {
		this.oprId = oprId;
	}

	public String getOprId() {
		return this.oprId;
	}

	public Area getArea() {
		// Throws NullPointerException if buildUrls has not run yet, since marea is still null.
		return marea.get(this.oprId);
	}

	public static boolean isExsited(String oprId) {
		CrOpr[] oprs = CrOpr.values();
		for (CrOpr opr : oprs) {
			if (opr.getOprId().equals(oprId)) {
				return true;
			}
		}
		return false;
	}

	public static void buildUrls() {
		murl = new EnumMap<CrOpr, String>(CrOpr.class);
		murl.put(GuoGuang, "stats." + "www." + "partner.example");
		murl.put(YiDao, "stats." + "op2" + ".tracker.example");
		marea = new HashMap<String, Area>();
		marea.put(GuoGuang.getOprId(), Area.CN);
		marea.put(YiDao.getOprId(), Area.CN);
	}

	public static String getUrl(CrOpr opr) {
		return murl.get(opr);
	}
}
