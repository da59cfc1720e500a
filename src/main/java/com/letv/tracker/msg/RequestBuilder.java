/*
 * Static helpers that turn tracker state into protobuf requests. startId is shared, lock-guarded
 * state that every environment request stamps in. build and buildUpdate collect key/value pairs
 * into a sorted map and hand them to environment, which adds the time, start id and hardware type.
 * The addAgnesFields overloads each copy a finished request and append the device-id properties
 * from agnesProps, which reads them through getIMEIs.
 */
package com.letv.tracker.msg;

import com.letv.tracker.env.Hardware;
import com.letv.tracker.env.Phone;
import com.letv.tracker.env.SimCard;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.Environment;
import com.letv.tracker2.msg.bean.Action;
import com.letv.tracker2.msg.bean.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the protobuf requests the tracker sends: the environment report and its updates, an
 * app's actions and version, and the agnes fields (start id, hardware type, device ids) that the
 * sending thread adds to every message.
 */
public final class RequestBuilder {
	/**
	 * Starts as "" and never becomes null, because setStartId maps null to "" and the generated
	 * protobuf setters reject null.
	 */
	private static String startId = "";

	private RequestBuilder() {
	}

	public static synchronized String getStartId() {
		return startId;
	}

	public static synchronized void setStartId(String id) {
		startId = id == null ? "" : id;
	}

	/** imei (the first SIM card's), fuuid and uuid; never null, "" when unknown. */
	public static Map<String, String> getIMEIs() {
		Map<String, String> ret = new HashMap<>();
		String imei = "", fuuid = "", uuid = "";
		try {
			Environment env = Agnes.getInstance().getEnv();
			Phone phone = env == null ? null : env.getPhone();
			if (phone != null) {
				List<SimCard> cards = phone.getCards();
				// Only the first SIM card is consulted; with no cards, or a null IMEI on that
				// card, imei stays "".
				if (!cards.isEmpty() && cards.get(0).getIMEI() != null) imei = cards.get(0).getIMEI();
				if (phone.getFuuid() != null) fuuid = phone.getFuuid();
				if (phone.getUuid() != null) uuid = phone.getUuid();
			}
		} catch (Exception e) {
			// no environment yet: the ids stay empty
		}
		// All three keys are always present, so agnesProps can read each one without a null check.
		ret.put("imei", imei);
		ret.put("fuuid", fuuid);
		ret.put("uuid", uuid);
		return ret;
	}

	public static CommonMsgProto.CommonMsg.Action buildAction(Action act) {
		CommonMsgProto.CommonMsg.Action.Builder b = CommonMsgProto.CommonMsg.Action.newBuilder()
				.setName(act.getName()).setTime(act.getTime());
		// des is optional and is set only when present, since protobuf setters throw on null.
		if (act.getDes() != null) b.setDes(act.getDes());
		return b.build();
	}

	public static CommonMsgProto.CommonMsg.Version buildVersion(Version version) {
		return CommonMsgProto.CommonMsg.Version.newBuilder().setVersion(version.getVersion()).build();
	}

	/** The full environment report: the device, its storage and the system's version. */
	public static EnvironmentRequestProto.EnvironmentRequest build(Environment env) {
		// A TreeMap emits the properties sorted by key, so their order is fixed: hw_battery,
		// hw_cpu_archit, hw_cpu_cores, hw_memory, hw_model, hw_vendor, os_version.
		Map<String, String> props = new TreeMap<>();
		Hardware hw = env.getHardware();
		if (hw != null) {
			put(props, "hw_model", hw.getModel());
			put(props, "hw_vendor", hw.getVendor().getName());
			put(props, "hw_cpu_archit", hw.getCpu().getArchit());
			put(props, "hw_cpu_cores", String.valueOf(hw.getCpu().getCoreNum()));
			put(props, "hw_memory", hw.getStorage().getMemory().getCapacity());
			put(props, "hw_battery", String.valueOf(hw.getBattery().getStatus()));
		}
		put(props, "os_version", android.os.Build.VERSION.RELEASE);
		return environment(props);
	}

	/** The changes since the last environment report. */
	public static EnvironmentRequestProto.EnvironmentRequest buildUpdate(Environment env) {
		// Copied into a TreeMap so the update's properties also go out sorted by key; the TreeMap
		// constructor throws if getUpdateInfo returns null.
		return environment(new TreeMap<>(env.getUpdateInfo()));
	}

	private static EnvironmentRequestProto.EnvironmentRequest environment(Map<String, String> props) {
		// currentTime is taken when the request is built, not when the values were gathered.
		EnvironmentRequestProto.EnvironmentRequest.Builder b = EnvironmentRequestProto.EnvironmentRequest.newBuilder()
				.setCurrentTime(System.currentTimeMillis()).setStartId(getStartId())
				.setHardwareType(Agnes.getInstance().getHardwareType());
		for (Map.Entry<String, String> e : props.entrySet()) b.addProps(prop(e.getKey(), e.getValue()));
		return b.build();
	}

	private static void put(Map<String, String> props, String key, String value) {
		// Null values are dropped, so a missing field produces no property rather than an empty
		// one.
		if (value != null) props.put(key, value);
	}

	private static CommonMsgProto.CommonMsg.Property prop(String key, String value) {
		return CommonMsgProto.CommonMsg.Property.newBuilder().setKey(key).setValue(value == null ? "" : value).build();
	}

	/** The device ids as properties; with update, only when the message does not carry them yet. */
	private static List<CommonMsgProto.CommonMsg.Property> agnesProps(List<CommonMsgProto.CommonMsg.Property> have, boolean update) {
		List<CommonMsgProto.CommonMsg.Property> ret = new java.util.ArrayList<>();
		Map<String, String> ids = getIMEIs();
		// Each pair maps a property key to its getIMEIs entry; agnes_jnfj carries the imei value.
		String[][] keys = {{"agnes_jnfj", "imei"}, {"agnes_fuuid", "fuuid"}, {"agnes_uuid", "uuid"}};
		for (String[] k : keys) {
			boolean present = false;
			for (CommonMsgProto.CommonMsg.Property p : have) present |= k[0].equals(p.getKey());
			// With update false, all three properties are appended even if the message already has
			// them. With update true, a key already present is left alone. Example: a message that
			// already holds agnes_uuid, with update true, gains only agnes_jnfj and agnes_fuuid.
			if (!(update && present)) ret.add(prop(k[0], ids.get(k[1])));
		}
		return ret;
	}

	public static AppRequestProto.AppRequest addAgnesFields(AppRequestProto.AppRequest req, boolean update) {
		if (req == null) return null;
		// Protobuf messages are immutable, so toBuilder works on a copy: the caller's req is
		// unchanged, and the returned message has the new properties after the existing ones.
		return req.toBuilder().addAllProps(agnesProps(req.getPropsList(), update)).build();
	}

	public static EventRequestProto.EventRequest addAgnesFields(EventRequestProto.EventRequest req, boolean update) {
		if (req == null) return null;
		return req.toBuilder().addAllProps(agnesProps(req.getPropsList(), update)).build();
	}

	public static WidgetRequestProto.WidgetRequest addAgnesFields(WidgetRequestProto.WidgetRequest req, boolean update) {
		if (req == null) return null;
		return req.toBuilder().addAllProps(agnesProps(req.getPropsList(), update)).build();
	}

	public static MusicPlayRequestProto.MusicPlayRequest addAgnesFields(MusicPlayRequestProto.MusicPlayRequest req, boolean update) {
		if (req == null) return null;
		return req.toBuilder().addAllProps(agnesProps(req.getPropsList(), update)).build();
	}

	public static PlayRequestProto.PlayRequest addAgnesFields(PlayRequestProto.PlayRequest req, boolean update) {
		if (req == null) return null;
		return req.toBuilder().addAllProps(agnesProps(req.getPropsList(), update)).build();
	}
}
