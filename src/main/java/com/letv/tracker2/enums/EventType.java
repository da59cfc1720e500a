/*
 * Lists the user actions the tracker can report, each with the short id that goes into the report,
 * and checks whether a raw string is one of those ids. Many ids are shortened or changed forms of
 * the name, such as GoBack as "back", TakePhoto as "photo" and AnswerPhone as "answer", so callers
 * match on the id, not the name.
 */
package com.letv.tracker2.enums;

public enum EventType {
	
	Expose("expose"), Click("click"), Install("install"),
	Uninstall("uninstall"), Upgrade("upgrade"), Download("download"),
	Jump("jump"), Sync("sync"), Upload("upload"),
	SearchResult("searchRes"), Book("book"), Unbook("unbook"),
	Follow("follow"), Exception("exception"), Push("push"),
	Sort("sort"), SwitchDesktop("switchDesktop"), Remove("remove"),
	Open("open"), Unopen("unopen"), Close("close"),
	GoBack("back"), SwitchMode("switchMode"), Connect("connect"),
	Share("share"), SwitchMessage("switchMess"), SwitchApp("switchApp"),
	Set("set"), Intercept("intercept"), Reminder("reminder"),
	Receive("receive"), Mute("mute"), AnswerPhone("answer"),
	Hangup("hangup"), LoseConnect("loseConn"), Callback("callback"),
	Shortcut("shortcut"), TakePhoto("photo"), Record("record"),
	PhotoFilter("filter"), Unlock("unlock"), ShowNoticebar("showNoticebar"),
	ClearMemory("clearMemory"), Timeout("timeout"), Comment("comment"),
	Up("up"), Down("down"), Popup("popup"),
	TopAllocated("top"), Add("add"), CallOut("callout"),
	Copy("copy"), Move("move"), Send("send"),
	Delete("delete"), Compress("compress"), Decompress("decompress"),
	Rename("rename"), Create("create"), Switch("switch"),
	Subscrible("subscrible"), Unsubscrible("unsubscrible"), Accept("accept"),
	Refuse("refuse"), NotSure("notsure"), Play("play"),
	Update("update"), Refresh("refresh"), Glide("glide"),
	acStart("acStart"), acEnd("acEnd"), Invoke("invoke");
	
	private String id;
	
	private EventType(String id) {
		this.id = id;
	}
	
	public String getEventId() {
		return this.id;
	}
	
	/**
	 * Case-sensitive linear scan over the ids: "click" is found, "Click" is not, and a null id
	 * gives false because equals(null) is false.
	 */
	public static boolean isExsited(String id) {
		EventType[] events = EventType.values();
		for (EventType event : events) {
			if (event.getEventId().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
