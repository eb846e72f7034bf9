package com.selnenia.lib.push.c2dm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push setting of a registration (a kind of message the device takes or not), as the push
 * server lists it: {"Id": ..., "Enabled": true|false}.
 */
public class RegistrationSetting {

	String id;
	boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	static List<RegistrationSetting> parseList(JSONArray aArray) throws JSONException {
		List<RegistrationSetting> result = new ArrayList<RegistrationSetting>();
		for (int i = 0; i < aArray.length(); i++) {
			JSONObject obj = aArray.getJSONObject(i);
			RegistrationSetting setting = new RegistrationSetting();
			setting.id = obj.getString("Id");
			setting.enabled = obj.getBoolean("Enabled");
			result.add(setting);
		}
		return result;
	}

	static JSONArray JSONEncode(List<RegistrationSetting> aSettings) throws JSONException {
		JSONArray result = new JSONArray();
		for (RegistrationSetting setting : aSettings) {
			JSONObject obj = new JSONObject();
			obj.put("Id", setting.id);
			obj.put("Enabled", setting.enabled);
			result.put(obj);
		}
		return result;
	}
}
