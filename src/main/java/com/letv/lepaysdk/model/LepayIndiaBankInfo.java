/*
 * Holds one bank entry from a channel's selectBanks or topBanks array, filled from a JSON object
 * by its constructor.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

import org.json.JSONObject;

//支持的银行列表银行信息
public class LepayIndiaBankInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bankCode;       //银行代码
	private String bankName;       //银行名称
	/**
	 * The field is boxed, but the constructor sets it from optBoolean, so after construction it is
	 * false, not null, when the key is missing.
	 */
	private Boolean beAvailable;   //是否可用
	private String imgUrl;         //银行图片地址
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public Boolean getBeAvailable() {
		return beAvailable;
	}
	public void setBeAvailable(Boolean beAvailable) {
		this.beAvailable = beAvailable;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * jso must be non-null, since the first optString call is made on it directly.
	 */
	public LepayIndiaBankInfo(JSONObject jso){
		this.bankCode = jso.optString("bankCode");
		this.bankName = jso.optString("bankName");
		this.beAvailable = jso.optBoolean("beAvailable");
		this.imgUrl = jso.optString("imgUrl");
	}
	
}
