package com.selnenia.lib.push.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents data returned from the push registration API,
 * provides simple Getter/Setter methods, and a convenient storage retrieval mechanism using SharedPreferences
 *
 */
public class Registration {

	/**
	 * This is the name of the preferences file, and also the default value returned by
	 * getAppPackageName.
	 */
	static final String PREFERENCES = "com.selnenia.lib.push.c2dm";
	
	/**
	 * Push registration ID
	 */
    String registrationID;
    
	/**
	 * Registration settings
	 */
    List<RegistrationSetting> registrationSettings;
    
    /**
     * Parse JSON string that is returned from http call into an object
     * @param json A JSON string
     * @return    The parsed Registration
     * @throws    PushException
     */
    public static Registration parse(String json) throws PushException{
    	try {
    		JSONObject obj =new JSONObject(json);
    		// A negative "response" fails with the server's "data" text. Otherwise "data" must be
    		// an object holding "Id" and "RegSettings".
    		int response_code=obj.getInt("response");
    		if (response_code<0) {
    			throw new PushException(obj.getString("data"));
    		}
    		else obj=obj.getJSONObject("data");
			
			Registration result = new Registration();
			result.registrationID = obj.getString("Id");
			
			JSONArray arr = obj.getJSONArray("RegSettings");
			result.registrationSettings = RegistrationSetting.parseList(arr);
			
			return result;
		} catch (JSONException e) {
			throw new PushException(e.getMessage());
		}
    }
    
    public String getRegistrationID() {
		return registrationID;
	}

	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;
	}

	public List<RegistrationSetting> getRegistrationSettings() {
		return registrationSettings;
	}

	public void setRegistrationSettings(List<RegistrationSetting> aRegistrationSettings) {
		this.registrationSettings = aRegistrationSettings;
	}

	    
	/**
	 * Convenience method which checks whether a Registration is currently stored in SharedPreferences
	 */
	public static boolean isStored(Context aContext) {
		SharedPreferences prf = aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// isEnabled in both receivers depends only on this key.
		return prf.contains("RegistrationID");
	}
	
	/**
	 * Convenience method which retrieves a Registration from SharedPreferences
	 * @throws PushException
	 */
	public static Registration getStored(Context aContext) throws PushException {
		final Registration result = new Registration();
		SharedPreferences prf = aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		
		// A missing id throws. The settings are read as well, and unparsable JSON throws.
		result.registrationID = prf.getString("RegistrationID", null);
		
		if (result.registrationID == null) {
			throw new PushException("No registration found in SharedPreferences");
		}
		
		try {
			final String json = prf.getString("RegistrationSettings", null);
			final JSONArray arr = new JSONArray(json);
			result.registrationSettings = RegistrationSetting.parseList(arr);
			return result;
		} catch (JSONException e) {
			throw new PushException("Corrupted data in SharedPreferences");
		}
	}
	
	/**
	 * Both values go into one editor, and commit runs only after encoding succeeds, so a failure
	 * writes nothing.
	 */
	public void store(Context aContext) throws PushException {
		SharedPreferences.Editor prf = aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();

		prf.putString("RegistrationID", registrationID);
		try {
			prf.putString("RegistrationSettings", RegistrationSetting.JSONEncode(registrationSettings).toString());
		} catch (JSONException e) {
			throw new PushException("Cannot store corrupted data in SharedPreferences");
		}

		prf.commit();		
	}
	
	public static void clearStored(Context aContext) {
		SharedPreferences.Editor prf = aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		// Only the registration goes; appPackageName stays for GCMReceiver.
		prf.remove("RegistrationID");
		prf.remove("RegistrationSettings");
		prf.commit();
	}
	
    public static String getAppPackageName(Context aContext) {
    	return aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("appPackageName",PREFERENCES);
	}
    
    public static void setAppPackageName(Context aContext,String PackageName) {
		aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("appPackageName", PackageName).commit();
	}
}
