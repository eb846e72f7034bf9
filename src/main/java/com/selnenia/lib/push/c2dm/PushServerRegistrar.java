/*
 * Talks to the push server through HTTP POSTs to URLs read from string resources, each run with
 * startSync and checked before returning. register sends device details with the GCM token and
 * parses the reply into a Registration. unregister, getRegistrationSettings and
 * updateRegistrationSettings send the push-server id as "rid". An unsuccessful download,
 * unparsable JSON or a negative "response" code becomes a PushException.
 */
package com.selnenia.lib.push.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selnenia.lib.common.networking.HttpDownload;
import com.selnenia.lib.push.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServerRegistrar {

    /** 
     * Return a String array consisting of 
     * result[0] - Mobile Country Code
     * result[1] - Mobile Network Code
     * or null when no network operator is known
     */
    private static String[] getNetwork(Context context) {
        // A null or empty operator string yields null, and register then leaves out mcc and mnc.
        String[] result = null;
        
        TelephonyManager tel =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();


        if (networkOperator != null && !networkOperator.equals("")) {
            result = new String[2];
            // The first three characters are the country code and the rest the network code, so
            // "310260" becomes "310" and "260".
            result[0] = networkOperator.substring(0, 3);
            result[1] = networkOperator.substring(3);
        } 

        return result;        
    }
    
	private static String getPrimaryEmail(Context aContext) {
		String result = null;

		AccountManager manager = AccountManager.get(aContext);
		Account[] accounts = manager.getAccounts();
		
		// With no accounts the result is null; otherwise every account name gets a trailing ";",
		// so accounts "a" and "b" give "a;b;".
		if(accounts.length < 1) return result;
		else {
			result = "";
			for (int i=0;i<accounts.length;i++){
				result+=accounts[i].name + ";";
			}
		}
		
		return result;
	}
	
	private static String getUniqueId(Context aContext) {
		TelephonyManager man = (TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent to the server as "udid".
		return man.getDeviceId();
	}



	/**
	 * The callers shown pass the GCM or C2DM registration id as registrationId, and it is sent as
	 * "token". name is sent only when non-empty, and mcc and mnc only when the operator is known.
	 */
	public static Registration register(Context aContext, String registrationId,String aid)throws PushException{
	  	String udid = getUniqueId(aContext);
	  	String platform = "AndroidGCM";
	  	// The SDK level is sent as the "os" parameter.
	  	int os = Build.VERSION.SDK_INT;
	  	String name = getPrimaryEmail(aContext);
	  	String network[] = getNetwork(aContext);
	  	
	  	//build push registration message
    	String url = aContext.getResources().getString(R.string.selnenia_push_register);

    	HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
    	req.addPostParam("token", registrationId);
    	req.addPostParam("aid", aid);
    	req.addPostParam("udid", udid);
    	req.addPostParam("platform", platform);
    	req.addPostParam("os", String.valueOf(os));
    	if(name!=null && name.length()>0) req.addPostParam("name", name);
    	if (network!=null){
        	req.addPostParam("mcc", network[0]);
        	req.addPostParam("mnc", network[1]);
    	}

    	HttpDownload dl = new HttpDownload(req);
    	
    	HttpDownload.HttpDownloadResult result = dl.startSync();

    	// A failed download is reported before the body is read.
    	if(!result.getSuccess()){
    		throw new PushException("Invalid server response");
    	}
    	
    	try {
    		// Registration.parse throws its own PushException on a negative code, but catching
    		// Exception here turns that and any other failure into "Could not parse server
    		// response".
    		return Registration.parse(result.getStringData());
    	} catch (Exception e) {
    		throw new PushException("Could not parse server response");
    	}
    }
	
    public static void unregister(Context aContext, String aRegistrationID) throws PushException {	  	
    	String url = aContext.getResources().getString(R.string.selnenia_push_unregister);

    	HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
    	req.addPostParam("rid", aRegistrationID);

    	HttpDownload dl = new HttpDownload(req);
    	
    	HttpDownload.HttpDownloadResult result = dl.startSync();

    	if(!result.getSuccess()){
    		throw new PushException("Invalid server response");
    	}
    	
    	try {
    		// Only JSONException is caught below, so the server's "data" message from a negative
    		// code reaches the caller unchanged.
    		JSONObject obj = new JSONObject(result.getStringData());

    		int response_code = obj.getInt("response");

    		if (response_code<0) {
    			throw new PushException(obj.getString("data"));
    		}
    	} catch (JSONException e) {
    		throw new PushException(e.getMessage());
    	}
    }
    
    
    
    public static List<RegistrationSetting> getRegistrationSettings(Context aContext,String aRegistrationID) throws PushException{
    	String url = aContext.getResources().getString(R.string.selnenia_push_get_registration_settings);

    	HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
    	req.addPostParam("rid", aRegistrationID);

    	HttpDownload dl = new HttpDownload(req);
    	HttpDownload.HttpDownloadResult result = dl.startSync();

    	if(!result.getSuccess()){
    		throw new PushException("Invalid server response");
    	}
    	
    	try {
    		JSONObject obj = new JSONObject(result.getStringData());

    		int response_code = obj.getInt("response");

    		if (response_code<0) {
    			throw new PushException(obj.getString("data"));
    		}
    		
    		// The "data" value is read as text and parsed again as a JSON array of settings.
    		JSONArray j = new JSONArray(obj.getString("data"));
    		return RegistrationSetting.parseList(j);
    	} catch (Exception e) {
    		throw new PushException("Could not parse server response");
    	}
    }
   
    
    public static boolean updateRegistrationSettings(Context aContext,List<RegistrationSetting> aRegSettings,String aRegistrationID) throws PushException {
    	String url = aContext.getResources().getString(R.string.selnenia_push_update_registration_settings);

    	HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
    	req.addPostParam("rid", aRegistrationID);

    	// comma separated ids of the enabled settings
    	String sids="";
    	// Only enabled settings are collected; ids 3 (enabled), 5 (disabled) and 7 (enabled) give
    	// "3,7," before trimming.
    	for (int i=0;i<aRegSettings.size();i++){
    		if (aRegSettings.get(i).enabled) sids+=aRegSettings.get(i).id+",";
    	}
    	// The trailing comma is cut, giving "3,7"; with none enabled an empty "sids" is still
    	// sent.
    	if (sids.length()!=0) req.addPostParam("sids", sids.substring(0, sids.length()-1));
    	else req.addPostParam("sids", sids);

    	HttpDownload dl = new HttpDownload(req);
    	HttpDownload.HttpDownloadResult result = dl.startSync();

    	if(!result.getSuccess()){
    		throw new PushException("Invalid server response");
    	}
    	
    	try {
    		JSONObject obj = new JSONObject(result.getStringData());

    		int response_code = obj.getInt("response");

    		if (response_code<0) {
    			throw new PushException(obj.getString("data"));
    		}
    		
    		response_code=obj.getInt("response");
    		
    		// Every failure throws, so the method never returns false.
    		return true;
    	} catch (Exception e) {
    		throw new PushException("Could not parse server response");
    	}
    }

}
