/*
 * Holds the result of a card-pay request parsed from a JSON string. fromJson fills the bind id,
 * channel id, result code, message, payment id, sign and extra-parameter fields. The business id
 * and order number are read from no JSON key and are set only through their setters.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class CardPayInfo {

	private String bindId;
	private String bizId;
	private String lePayOrderNo;
	
	private int channelId;
	
	private int code;
	private String msg;
	
	private String paymentId;
	private String sign;
	
	private String otherParamsNeed;
	
	/**
	 * json转换
	 */
	public static CardPayInfo fromJson(String str){
		// Empty input, or the literal text null in any case, yields an instance with every field
		// at its Java default: null strings and zero ints.
		if(TextUtils.isEmpty(str)|| "null".equalsIgnoreCase(str)){
			return new CardPayInfo();
		}
		
		JSONObject json;
		CardPayInfo cardPayInfo = new CardPayInfo();
		// Text that is not a JSON object throws in the constructor before any setter runs, so the
		// caught path also returns a blank instance. The opt calls never throw: a missing key
		// gives an empty string or 0, so {"code":1} leaves msg as "".
		try {
			json = new JSONObject(str);
			
			cardPayInfo.setBindId(json.optString("bindId"));
			cardPayInfo.setChannelId(json.optInt("channelId"));
			cardPayInfo.setCode(json.optInt("code"));
			cardPayInfo.setMsg(json.optString("msg"));
			cardPayInfo.setPaymentId(json.optString("paymentId"));
			cardPayInfo.setSign(json.optString("sign"));
			//提示信息
			cardPayInfo.setOtherParamsNeed(json.optString("otherParamsNeed"));
			return cardPayInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cardPayInfo;
	}
	
	public String getOtherParamsNeed() {
		return otherParamsNeed;
	}


	public void setOtherParamsNeed(String otherParamsNeed) {
		this.otherParamsNeed = otherParamsNeed;
	}


	public String getBindId() {
		return bindId;
	}
	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
	
	public String getLePayOrderNo() {
		return lePayOrderNo;
	}

	public void setLePayOrderNo(String lePayOrderNo) {
		this.lePayOrderNo = lePayOrderNo;
	}
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}


	public int getChannelId() {
		return channelId;
	}


	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}


	public int getCode() {
		return code;
	}


	public void setCode(int code) {
		this.code = code;
	}


	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}


	public String getPaymentId() {
		return paymentId;
	}


	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}



}
