/*
 * Names the built-in system apps whose events the tracker records, each with the id string
 * reported for it, and checks whether a raw string is one of those ids. Ids mostly equal the
 * constant names; Telectr is the exception and is reported as "Telecontroller".
 */
package com.letv.tracker2.enums;

public enum LeUIApp {

	Desktop("Desktop"), Browser("Browser"), FileManagement("FileManagement"),
	Message("Message"), Phone("Phone"), Photo("Photo"),
	LockBar("LockBar"), NoticeBar("NoticeBar"), ControlCenter("ControlCenter"),
	SystemSetting("SystemSetting"), AppManagement("AppManagement"), DialPanel("DialPanel"),
	Calendar("Calendar"), Notepaper("Notepaper"), Calculator("Calculator"),
	Weather("Weather"), Map("Map"), Clock("Clock"),
	Email("Email"), Wallpaper("Wallpaper"), Recorder("Recorder"),
	Video("Video"), Contacts("Contacts"), Telectr("Telecontroller"),
	Music("Music"), SIMCardApp("SIMCardApp"), Download("Download"),
	Feedback("Feedback"), SystemUpgrade("SystemUpgrade"), RecordMemo("RecordMemo"),
	Camera("Camera"), Calling("Calling"), VoiceAssist("VoiceAssist"),
	Sports("Sports"), LeStoreMobile("LeStoreMobile"), Huangye("Huangye"),
	PackageInstaller("PackageInstaller"), LeCloud("LeCloud"), LetvVoipPhone("LetvVoipPhone"),
	BatteryUsage("BatteryUsage");
	
	private String id;
	
	private LeUIApp(String id) {
		this.id = id;
	}
	public String getId() {
		return this.id;
	}
	/**
	 * Case-sensitive scan over the ids, so "Telectr" returns false while "Telecontroller" returns
	 * true; null or an unknown id also returns false.
	 */
	public static boolean isExsited(String id) {
		LeUIApp[] apps = LeUIApp.values();
		for (LeUIApp app : apps) {
			if (app.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
