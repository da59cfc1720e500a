/*
 * Lists the regions a report can be tied to and, once buildUrls has run, the stats host for each
 * region, held in one static map. buildUrls must be called before getUrl, because the map is
 * created only there.
 */
package com.letv.tracker2.enums;

import java.util.EnumMap;

public enum Area {
	
	CN("CN"), HK("HK"), US("US"),
	TH("TH"), IN("IN"), RU("RU"),
	SG("SG"), MO("MO"), ID("ID"),
	NONE("NONE");
	
	private String areaId;
	/**
	 * Stays null until buildUrls runs, so getUrl before that throws NullPointerException.
	 */
	private static EnumMap<Area, String> murl;
	
	private Area(String areaId) {
		this.areaId = areaId;
	}
	
	public String getAreaId() {
		return this.areaId;
	}
	
	public static boolean isExsited(String areaId) {
		Area[] areas = Area.values();
		for (Area area : areas) {
			if (area.getAreaId().equals(areaId)) {
				return true;
			}
		}
		return false;
	}
	
	public static void buildUrls() {
		murl = new EnumMap<Area, String>(Area.class);
		murl.put(CN, "stats." + "www." + "tracker.example");
		murl.put(HK, "stats." + "hk.www." + "tracker.example");
		murl.put(US, "stats." + "us.www." + "tracker.example");
		murl.put(TH, "stats." + "th.www." + "tracker.example");
		murl.put(IN, "stats." + "in.www." + "tracker.example");
		murl.put(RU, "stats." + "ru.www." + "tracker.example");
		murl.put(SG, "stats." + "sg.www." + "tracker.example");
		murl.put(MO, "stats." + "mo.www." + "tracker.example");
		murl.put(ID, "stats." + "id.www." + "tracker.example");
		// NONE reuses the US host, so every constant gets a host.
		murl.put(NONE, "stats." + "us.www." + "tracker.example");
	}
	
	public static String getUrl(Area area) {
		return murl.get(area);
	}
}
