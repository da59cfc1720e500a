/*
 * Classifies device hardware by an index in blocks of 16: 0 to 15 phone, 16 to 31 TV, 32 to 47
 * car, 48 to 63 VR, with each block's first value used for the LETV model.
 */
package com.letv.tracker2.enums;

public enum HwType {
	
	PHONE_LETV("phone_letv", 0),
	PHONE_COMMON("phone_common", 1),
	PHONE_COOLPAD("phone_coolpad", 3),
	TV_LETV("tv_letv", 16),
	TV_COMMON("tv_common", 17),
	CAR_LETV("car_letv", 32),
	CAR_COMMON("car_common", 33),
	VR_LETV("vr_letv", 48),
	VR_COMMON("vr_common", 49);
	
	private String hwname;
	private int index;
	
	private HwType(String hwname, int index) {
		this.hwname = hwname;
		this.index = index;
	}
	
	public String gethwname() {
		return this.hwname;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Pure range check on index, so PHONE_COOLPAD (3) counts as a phone.
	 */
	public boolean isPhone() {
		return (this.index >= 0 && this.index <= 15);
	}
	
	public boolean isTV() {
		return (this.index >= 16 && this.index <= 31);
	}
	
	public boolean isCar() {
		return (this.index >= 32 && this.index <= 47);
	}
	
	public boolean isVR() {
		return (this.index >= 48 && this.index <= 63);
	}
	
	public boolean isLeTV_Phone() {
		return this.index == 0;
	}
	
	/**
	 * Only TV_LETV has index 16; TV_COMMON (17) passes isTV but fails this check.
	 */
	public boolean isLeTV_TV() {
		return this.index == 16;
	}
}
