/*
 * Builds one payment channel from a JSON object, copying the scalar fields with org.json opt*
 * defaults and turning the appSmallImg, selectBanks, topBanks and wallet arrays into lists. The
 * LepayIndiaBankInfo or LepayWalletInfo JSONObject constructor parses each bank and wallet entry.
 * Wallet entries are then filtered down to those with one fixed wallet code. Every field also has
 * a public setter, so parsed values can be replaced after construction.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//印度支付渠道信息
public class LepayChannel implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String appImg2x;               //图片地址（2x）
	private int channelId;             //渠道ID
	private String bindId;              //绑定ID
	private String name;                //渠道名称
	private String payType;             //支付方式
	private String method;              //提交方法
	private String appImg3x;            //图片地址（3x）
	private int cardType;             //信用卡类型
	private String url;                 //提交网关地址
	private String cardNum;             //卡号
	private String expireDate;          //过期时间
	private boolean isSub;                //是分期还是非分期（true：分期，false：非分期）
	private ArrayList<String> appSmallImg; //卡小图
	private ArrayList<LepayIndiaBankInfo> selectBanks; //支持的银行列表
	private ArrayList<LepayIndiaBankInfo> topBanks;
	/**
	 * Holds only the wallets that the constructor kept after matching their walletCode against one
	 * fixed code.
	 */
	private ArrayList<LepayWalletInfo> wallet;
	public String getAppImg2x() {
		return appImg2x;
	}
	public void setAppImg2x(String appImg2x) {
		this.appImg2x = appImg2x;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getBindId() {
		return bindId;
	}
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getAppImg3x() {
		return appImg3x;
	}
	public void setAppImg3x(String appImg3x) {
		this.appImg3x = appImg3x;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * The getIsSub/setIsSub pair and the isSub/setSub pair below read and write the same isSub
	 * field, so either pair can be used.
	 */
	public boolean getIsSub() {
		return isSub;
	}
	public void setIsSub(boolean isSub) {
		this.isSub = isSub;
	}
	public ArrayList<String> getAppSmallImg() {
		return appSmallImg;
	}
	public void setAppSmallImg(ArrayList<String> appSmallImg) {
		this.appSmallImg = appSmallImg;
	}
	public ArrayList<LepayIndiaBankInfo> getSelectBanks() {
		return selectBanks;
	}
	public void setSelectBanks(ArrayList<LepayIndiaBankInfo> selectBanks) {
		this.selectBanks = selectBanks;
	}
	public ArrayList<LepayIndiaBankInfo> getTopBanks() {
		return topBanks;
	}
	public void setTopBanks(ArrayList<LepayIndiaBankInfo> topBanks) {
		this.topBanks = topBanks;
	}
	
	
	
	public boolean isSub() {
		return isSub;
	}
	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}
	public ArrayList<LepayWalletInfo> getWallet() {
		return wallet;
	}
	public void setWallet(ArrayList<LepayWalletInfo> wallet) {
		this.wallet = wallet;
	}
	/**
	 * A null jso leaves every field at its Java default: strings and lists null, ints 0, isSub
	 * false. With a non-null jso, a missing key yields an empty string, 0 or false from optString,
	 * optInt and optBoolean rather than null.
	 */
	public LepayChannel(JSONObject jso){
		if(jso != null){
			this.appImg2x = jso.optString("appImg2x");
			this.channelId = jso.optInt("channelId");
			this.bindId = jso.optString("bindId");
			this.name = jso.optString("name");
			this.payType = jso.optString("payType");
			this.method = jso.optString("method");
			this.appImg3x = jso.optString("appImg3x");
			this.cardType = jso.optInt("cardType");
			this.url = jso.optString("url");
			this.cardNum = jso.optString("cardNum");
			this.expireDate = jso.optString("expireDate");
			this.isSub = jso.optBoolean("isSub");
		
			// When jso is non-null, each list is created before its array is read, so a missing or
			// empty array leaves an empty list rather than null.
			this.appSmallImg = new ArrayList<String>();
			JSONArray jsa = jso.optJSONArray("appSmallImg");
			if(jsa != null && jsa.length() > 0){
				for(int i=0; i<jsa.length(); i++){
					String appSmallImg = jsa.optString(i);
					if(appSmallImg != null){
						this.appSmallImg.add(appSmallImg);
					}
				}
			}
		
			this.selectBanks = new ArrayList<LepayIndiaBankInfo>();
			JSONArray jsa_selectBanks = jso.optJSONArray("selectBanks");
			if(jsa_selectBanks != null && jsa_selectBanks.length() > 0){
				for(int i=0; i<jsa_selectBanks.length(); i++){
					JSONObject jso_bankObj = jsa_selectBanks.optJSONObject(i);
					// Banks are added in array order with no filtering, so entries whose
					// beAvailable is false stay in the list.
					LepayIndiaBankInfo bankInfo = new LepayIndiaBankInfo(jso_bankObj);
					this.selectBanks.add(bankInfo);
				}
			}
		
			this.topBanks = new ArrayList<LepayIndiaBankInfo>();
			JSONArray jsa_topBanks = jso.optJSONArray("topBanks");
			if(jsa_topBanks != null && jsa_topBanks.length() > 0){
				for(int i=0; i<jsa_topBanks.length(); i++){
					JSONObject jso_bankObj = jsa_topBanks.optJSONObject(i);
					LepayIndiaBankInfo bankInfo = new LepayIndiaBankInfo(jso_bankObj);
					this.topBanks.add(bankInfo);
					
				}
			}
			
			this.wallet = new ArrayList<LepayWalletInfo>();
			JSONArray jsa_wallet = jso.optJSONArray("wallet");
			if(jsa_wallet != null && jsa_wallet.length() > 0){
				for(int i=0; i<jsa_wallet.length() ; i++){
					JSONObject jso_walletObj = jsa_wallet.optJSONObject(i);
					LepayWalletInfo walletInfo = new LepayWalletInfo(jso_walletObj);
					// Only wallets whose walletCode equals this literal are kept. For example, an
					// array of two wallets in which one has another code yields a list of size
					// one. Calling equals on the literal means a null code is skipped rather than
					// throwing.
					if("PaytmWallet".equals(walletInfo.getWalletCode())){
						this.wallet.add(walletInfo);
					}
				}
			}	
		}
	}
}
