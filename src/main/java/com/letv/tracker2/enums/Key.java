/*
 * Lists the attribute keys a report may carry, each with the id written for it, and validates raw
 * key strings against them.
 */
package com.letv.tracker2.enums;

public enum Key {

	Url("url"), Input("input"), SearchEngine("searchEngine"),
	From("from"), To("to"), Description("des"),
	FailType("failType"), FileName("fileName"), FileType("fileType"),
	FileSize("fileSize"), FolderName("folderName"), AppName("appName"),
	PackageName("packageName"), Provider("provider"), StartTime("starttime"),
	EndTime("endtime"), VedioId("vid"), GId("gid"),
	Percentage("perc"), Show("show"), Content("content"),
	Type("type"), Method("method"), WidgetName("wName"),
	Path("path"), ShortcutName("scName"), Number("num"),
    Class("class"),
    productCode("productCode"),networkType("networkType"),
    auid("auid");
	
	private String id;
	
	/**
	 * Extra ids that isExsited accepts even though no constant carries them.
	 */
	private static String[] keeped = {"res", "op", "source"};
	
	private Key(String id) {
		this.id = id;
	}
	
	public String getKeyId() {
		return this.id;
	}
	
	/**
	 * Checks constant ids first, then keeped, so isExsited("op") is true with no matching
	 * constant, while "Description" is false because that constant's id is "des"; matching is
	 * case-sensitive.
	 */
	public static boolean isExsited(String id) {
		Key[] keys = Key.values();
		for (Key key : keys) {
			if (key.getKeyId().equals(id)) {
				return true;
			}
		}
		
		for (String kid : keeped) {
			if (kid.equals(id)) {
				return true;
			}
		}
		return false;
	}
}
