/*
 * Describes one payment channel shown to the user, with its name, images, card data and
 * sub-payments, and builds lists of channels from a JSON array. listFromJson fills each instance
 * by reflection, matching every declared field to the JSON key of the same name. It then converts
 * the appSmallImg array and the nested payment list separately, because reflection cannot assign
 * them. getCardNum exposes only a masked form of the stored card number.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String appImg2x ;

	private int channelId;

	private String bindId;

	private String name ;

	private String payType ;
	
	private String method ;

	private String appImg3x ;
	
	private int cardType ;

	private String url ;
	
	private String cardNum;
	
	private String isSub;
	
	private List<String> appSmallImg;
	private List<Payment> payment;
	
	/**
	 * Returns null for empty input. It returns an empty list for an empty array or for text that
	 * is not a JSON array, and otherwise one Channel per element. If element k is not an object,
	 * the outer catch returns the k channels already built.
	 */
	public static List<Channel> listFromJson(String temp){
		List<Channel> paymodesList = null;
		if (TextUtils.isEmpty(temp)) {
			return paymodesList;
		}
		paymodesList = new ArrayList<Channel>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(temp);
			int length = jsonArray.length();
			if(length<=0){
				return paymodesList;
			}
			Class<Channel> cl = null;
			Channel payMode;
			for(int k=0;k<length;k++){
				JSONObject modesjson = jsonArray.getJSONObject(k);
				cl = Channel.class;
				// Each element gets a fresh instance. Every declared field, serialVersionUID
				// included, is tried on its own, so one failure does not stop the rest.
				payMode = (Channel)cl.newInstance();
				Field[] fs = cl.getDeclaredFields();
				int len = fs.length;
				for(int i=0;i<len;i++){
					// get throws when the key is missing, and set throws when the JSON value's
					// type does not match the field, for example a JSON array for the List fields.
					// Such fields keep their default.
					try{
						Field field = fs[i];
						field.setAccessible(true);
						String valueName = field.getName();
						//按字段名从json取值
						field.set(payMode, modesjson.get(valueName));
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The nested list is read under the key Payment here and under payment in the next
				// block; when both keys exist, the second result wins. appSmallImg is set only
				// when non-empty, so an empty array leaves the field null. A missing Payment key
				// throws after the images are set, so the images are kept.
				try {
					JSONArray jsonArraySmall = modesjson.getJSONArray("appSmallImg");
					List<String> temp2 = new ArrayList<String>();
					if(jsonArraySmall!=null){
						int len2 = jsonArraySmall.length();
						if(len2>0){
							for (int j = 0; j < len2; j++) {
								temp2.add(jsonArraySmall.getString(j));
							}
							payMode.setAppSmallImg(temp2);
						}
					}
					payMode.setPayment(Payment.listFromJson(modesjson.getString("Payment")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONArray jsonArraySmall = modesjson.getJSONArray("appSmallImg");
					List<String> temp2 = new ArrayList<String>();
					if(jsonArraySmall!=null){
						int len2 = jsonArraySmall.length();
						if(len2>0){
							for (int j = 0; j < len2; j++) {
								temp2.add(jsonArraySmall.getString(j));
							}
							payMode.setAppSmallImg(temp2);
						}
					}
					payMode.setPayment(Payment.listFromJson(modesjson.getString("payment")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				paymodesList.add(payMode);
				
			}
			return paymodesList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymodesList;
	}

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

	
	/**
	 * Returns true only for the exact string true. The field is filled by reflection only when the
	 * JSON value is a string, so a JSON boolean leaves it null and this returns false.
	 */
	public boolean isSub() {
		return "true".equals(isSub);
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
	
	public List<Payment> getPayment() {
		return payment;
	}

	public void setPayment(List<Payment> payment) {
		this.payment = payment;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Returns the raw stored card number, unmasked, unlike getCardNum.
	 */
	public String getEmail() {
		return cardNum;
	}

	public String getCardNum() {
		
		// Keeps only the last four characters, so 6222021234567890 gives **** 7890. Null, empty,
		// or four characters or fewer all give an empty string, so a four-digit value is never
		// shown.
		if(TextUtils.isEmpty(cardNum))
			return "";
		
		else if( cardNum.length() > 4)
		
			return "**** " + cardNum.substring(cardNum.length()-4, cardNum.length());
		
		else
			return "";
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public List<String> getAppSmallImg() {
		return appSmallImg;
	}

	public void setAppSmallImg(List<String> appSmallImg) {
		this.appSmallImg = appSmallImg;
	}
	
	/**
	 * cardNum is printed unmasked, and the payment list is not included.
	 */
	@Override
	public String toString() {
		return "Channel{" +
				"appImg2x='" + appImg2x + '\'' +
				", channelId=" + channelId +
				", bindId='" + bindId + '\'' +
				", name='" + name + '\'' +
				", payType='" + payType + '\'' +
				", method='" + method + '\'' +
				", appImg3x='" + appImg3x + '\'' +
				", cardType=" + cardType +
				", url='" + url + '\'' +
				", cardNum='" + cardNum + '\'' +
				", isSub=" + isSub +
				", appSmallImg=" + appSmallImg +
				'}';
	}
}
