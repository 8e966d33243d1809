/*
 * Loads parcels.txt once: a line without a leading tab starts a parcel keyed "carrier number", and
 * each tab-led line adds an event to the last one. The eyoudi handler issues random hex keys
 * through a JSONP callback and answers lookups only for an issued key; kuaidi100 answers without a
 * key.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tracking services www.eyoudi.com and www.kuaidi100.com. Both look parcels up
 * in stubs/data/parcels.txt; eyoudi answers only for a key that it issued.
 */
public class Tracking {

	/** One known parcel: its state and its events, oldest first, each {time, what happened}. */
	static class Parcel {
		final String state;
		final List<String[]> events = new ArrayList<String[]>();

		Parcel(String state) {
			this.state = state;
		}
	}

	/** Parcels by carrier and number, as "carrier number". */
	private final Map<String, Parcel> parcels = new LinkedHashMap<String, Parcel>();
	private final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom random = new SecureRandom();

	Tracking() {
		Parcel parcel = null;
		for (String line : StubServer.data("parcels.txt")) {
			String[] f = line.split("\t");
			if (line.startsWith("\t")) {
				parcel.events.add(new String[] { f[1], f[2] });
			} else {
				parcel = new Parcel(f[2]);
				parcels.put(f[0] + " " + f[1], parcel);
			}
		}
	}

	/** The events of the parcel with this number, whatever its carrier, oldest first. */
	List<String[]> events(String number) {
		for (Map.Entry<String, Parcel> e : parcels.entrySet())
			if (e.getKey().endsWith(" " + number))
				return e.getValue().events;
		return Collections.emptyList();
	}

	/** Whether eyoudi issued this key. */
	public boolean issued(String key) {
		return keys.contains(key);
	}

	void eyoudi(StubServer.Request request) throws Exception {
		if (request.path.endsWith("/chayo-carrier.action")) {
			String key = Long.toHexString(random.nextLong());
			keys.add(key);
			String callback = request.param("callback");
			request.text("text/javascript", callback + "({\"resultCode\":\"0\",\"key\":\"" + key + "\"})", StandardCharsets.UTF_8);
			return;
		}
		JSONObject answer = new JSONObject();
		if (!keys.contains(request.param("appkey"))) {
			answer.put("error", "appkey not issued");
		} else {
			String number = request.param("num");
			Parcel parcel = parcels.get(request.param("code") + " " + number);
			JSONArray items = new JSONArray();
			if (parcel != null)
				for (String[] event : parcel.events)
					items.put(new JSONObject().put("time", event[0]).put("information", event[1]));
			answer.put("result", new JSONObject().put("expressNumber", number)
					.put("status", parcel == null ? "UNKNOWN" : parcel.state).put("trackingItems", items));
		}
		request.text("application/json", answer.toString(), StandardCharsets.UTF_8);
	}

	void kuaidi100(StubServer.Request request) throws Exception {
		Parcel parcel = parcels.get(request.param("com") + " " + request.param("nu"));
		JSONObject answer = new JSONObject();
		if (parcel == null) {
			answer.put("status", 0).put("message", "没有查到单号" + request.param("nu") + "的信息");
		} else {
			JSONArray data = new JSONArray();
			for (String[] event : parcel.events)
				data.put(new JSONObject().put("time", event[0]).put("context", event[1]));
			answer.put("status", 1).put("message", "ok").put("data", data);
		}
		request.text("application/json", answer.toString(), StandardCharsets.UTF_8);
	}
}
