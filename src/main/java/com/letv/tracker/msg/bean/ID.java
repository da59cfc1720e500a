/*
 * Wraps one string identifier so it can be passed between Android components in a Parcel or be
 * Java-serialized; the parcel holds only that string.
 */
package com.letv.tracker.msg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ID implements Parcelable ,Serializable{
	private static final long serialVersionUID = 1L;
	private String id;

	ID() {

	}

	public ID(String id) {
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static final Parcelable.Creator<ID> CREATOR = new Creator<ID>() {

		@Override
		public ID[] newArray(int size) {
			return new ID[size];
		}

		@Override
		public ID createFromParcel(Parcel source) {
			// Reads back the single string that writeToParcel writes, so the two must stay in
			// step.
			return new ID(source.readString());
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(id);
	}

}
