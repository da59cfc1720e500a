/*
 * Holds the secure and PCI logo images and the PCI link URL, copied from a JSON object by the
 * constructor.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LepayIndiaExtInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String secureImg;  //安全logo
	private String pciImg;     //PCI logo
	private String pciHref;     //PCI 点击logo展示的URL
	
	public String getPciHref() {
		return pciHref;
	}

	public void setPciHref(String pciHref) {
		this.pciHref = pciHref;
	}

	public String getSecureImg() {
		return secureImg;
	}

	public void setSecureImg(String secureImg) {
		this.secureImg = secureImg;
	}

	public String getPciImg() {
		return pciImg;
	}

	public void setPciImg(String pciImg) {
		this.pciImg = pciImg;
	}

	/**
	 * A null jso leaves all three fields null, while a missing key in a non-null jso gives an
	 * empty string instead.
	 */
	public LepayIndiaExtInfo(JSONObject jso){
		if(jso != null){
			this.secureImg = jso.optString("secureImg");
			this.pciImg = jso.optString("pciImg");
			this.pciHref = jso.optString("pciHref");
		}
	}
}
