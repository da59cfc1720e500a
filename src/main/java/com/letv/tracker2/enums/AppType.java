/*
 * Maps each tracked application to the string id that is sent for it, and isExsited tells whether
 * a raw string matches one of those ids. A constant's name and its id do not always agree, so
 * callers should compare against getAppId() rather than name().
 */
package com.letv.tracker2.enums;

public enum AppType {
	
	LeShop("LeShop"), LetvUltimate("LetvUltimateed"), LePhoneDLNA("LePhoneDLNA"),
	Weibo("Weibo"), WPS("WPS"), WPSOffice("WPSOffice"), Letv("Letv"), LeShot("LeShot"),
	BaiduInput("BaiduInput"), LeSearch("LeSearch"),WoUnicom("UnicomWo"),
	WoStore("WoStore"), UnicomClient("UnicomClient"),
	Wo116114("Wo116114"), ZhuoMian("ZhuoMian"), ChaoJiZhiBo("ChaoJiZhiBo"),
	WhatsLIVE("WhatsLIVE"), LEHAI("LEHAI"), LeTing("LeTing"),
	Lesports("Lesports"), LePlay("LePlay"), LeSportsTV("LeSportsTV"),
	LetvDpkk("LetvDpkk"),LetvTvControl("LetvTvControl"),LetvGameSDK("LetvGameSDK"),
	SuperVideo("SuperVideo"),IfaceBrowser("IfaceBrowser"),Dianshijia("Dianshijia"),
	LeTvStore("LeTvStore"), LesportsUltimateed("LesportsUltimateed"), Lemall("Lemall-android"),
	ZhangYuTV("ZhangYuTV"), FengYunZhiBo("FengYunZhiBo"),Leski("Leski"),
	LesportsGCSDK("LesportsGCSDK"), LesportsLotteryAndroid("LesportsLotteryAndroid"), LesportsMallSDKAndroid("LesportsMallSDKAndroid");
	
	private String appId;
	
	private AppType(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	/**
	 * Linear, case-sensitive scan over the ids, not the names: isExsited("LetvUltimate") is false
	 * because that constant's id is "LetvUltimateed", and a null argument gives false since
	 * equals(null) is false.
	 */
	public static boolean isExsited(String appId) {
		AppType[] apps = AppType.values();
		for (AppType app : apps) {
			if (app.getAppId().equals(appId)) {
				return true;
			}
		}
		return false;
	}
}
