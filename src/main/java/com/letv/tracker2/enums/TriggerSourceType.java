/*
 * Enum type with no constants; getId returns a constant's id field.
 */
package com.letv.tracker2.enums;

/** What started an app; App.setTriggerSource reports its id as the agnes_triggersource property. */
public enum TriggerSourceType {
	;
	private String id;

	public String getId() {
		return id;
	}
}
