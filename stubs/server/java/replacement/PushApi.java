/*
 * Replacement, for tests and local runs, of the events API, push server and Twitter that the app calls.
 * This class is the push server: the four calls of PushServerRegistrar, answered as
 * {"response": n, "data": ...} with a negative response and a message for a refusal.
 */
package replacement;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushApi {

	/** The settings a device can switch: {"id", "name", "enabled"} with enabled the default. */
	private final JSONArray mSettings;
	private final Map<String, JSONObject> mRegistrations = new LinkedHashMap<String, JSONObject>();
	private int mNextId = 1;

	PushApi(JSONObject data) throws JSONException {
		mSettings = data.getJSONArray("pushSettings");
	}

	JSONObject call(String name, Map<String, String> form) throws JSONException {
		if (name.equals("register"))
			return register(form);
		JSONObject registration = mRegistrations.get(form.get("rid"));
		if (!name.equals("unregister") && !name.equals("getRegistrationSettings") && !name.equals("updateRegistrationSettings"))
			return answer(-1, "Unknown call " + name);
		if (registration == null)
			return answer(-1, "Unknown registration");
		if (name.equals("unregister")) {
			mRegistrations.remove(form.get("rid"));
			return answer(1, "Unregistered");
		}
		if (name.equals("getRegistrationSettings"))
			// PushServerRegistrar reads "data" as text and parses that again
			return answer(1, settings(registration).toString());

		String sids = form.get("sids");
		if (sids == null)
			return answer(-1, "Missing sids");
		List<String> enabled = sids.length() == 0 ? Arrays.<String>asList() : Arrays.asList(sids.split(","));
		JSONObject states = registration.getJSONObject("settings");
		for (String sid : enabled)
			if (!states.has(sid))
				return answer(-1, "Unknown setting " + sid);
		for (int i = 0; i < mSettings.length(); i++) {
			String id = mSettings.getJSONObject(i).getString("id");
			states.put(id, enabled.contains(id));
		}
		return answer(1, "Settings updated");
	}

	/** A device that registers again (same udid and aid) keeps its registration and settings. */
	private JSONObject register(Map<String, String> form) throws JSONException {
		String token = form.get("token");
		if (token == null || token.length() == 0)
			return answer(-1, "Missing token");
		JSONObject registration = null;
		for (JSONObject r : mRegistrations.values())
			if (r.getString("udid").length() != 0 && r.getString("udid").equals(value(form, "udid")) && r.getString("aid").equals(value(form, "aid")))
				registration = r;
		if (registration == null) {
			registration = new JSONObject().put("Id", "r" + (mNextId++));
			JSONObject states = new JSONObject();
			for (int i = 0; i < mSettings.length(); i++)
				states.put(mSettings.getJSONObject(i).getString("id"), mSettings.getJSONObject(i).getBoolean("enabled"));
			registration.put("settings", states);
			mRegistrations.put(registration.getString("Id"), registration);
		}
		for (String key : new String[] { "aid", "udid", "platform", "os", "name", "mcc", "mnc" })
			registration.put(key, value(form, key));
		registration.put("token", token);
		return new JSONObject().put("response", 1).put("data",
				new JSONObject().put("Id", registration.getString("Id")).put("RegSettings", settings(registration)));
	}

	private JSONArray settings(JSONObject registration) throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject states = registration.getJSONObject("settings");
		for (int i = 0; i < mSettings.length(); i++) {
			String id = mSettings.getJSONObject(i).getString("id");
			result.put(new JSONObject().put("Id", id).put("Enabled", states.getBoolean(id)));
		}
		return result;
	}

	private static JSONObject answer(int response, String data) throws JSONException {
		return new JSONObject().put("response", response).put("data", data);
	}

	private static String value(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}
}
