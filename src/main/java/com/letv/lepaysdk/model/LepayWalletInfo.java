/*
 * Holds one wallet entry parsed from a JSON object. LepayChannel builds one for each element of
 * its wallet array and keeps only those whose walletCode matches a fixed code.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LepayWalletInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private String walletCode;
	private String walletName;
	private int channelId;
	private boolean beAvailable;
	
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getWalletCode() {
		return walletCode;
	}
	public void setWalletCode(String walletCode) {
		this.walletCode = walletCode;
	}
	public String getWalletName() {
		return walletName;
	}
	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public boolean isBeAvailable() {
		return beAvailable;
	}
	public void setBeAvailable(boolean beAvailable) {
		this.beAvailable = beAvailable;
	}
	/**
	 * jso must be non-null. Missing keys give empty strings, channelId 0 and beAvailable false, so
	 * getWalletCode returns an empty string, not null, when the key is absent.
	 */
	public LepayWalletInfo(JSONObject jso){
		this.imgUrl = jso.optString("imgUrl");
		this.walletCode = jso.optString("walletCode");
		this.walletName = jso.optString("walletName");
		this.channelId = jso.optInt("channelId");
		this.beAvailable = jso.optBoolean("beAvailable");
	}
	
}
