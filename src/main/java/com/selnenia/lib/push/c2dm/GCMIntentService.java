/*
 * Connects GCM registration to the push server and keeps the result in SharedPreferences through
 * Registration. enable records the app package name, then asks GCM to register; GCM later calls
 * onRegistered, which sends the token to the push server, stores the returned Registration and
 * then calls the onLocalRegistered hook. disable asks GCM to unregister only when a registration
 * is stored; onUnregistered then removes the stored id from the push server and clears it locally.
 * The settings methods read the stored push-server id, so they throw PushException while none is
 * stored.
 */
package com.selnenia.lib.push.c2dm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

public abstract class GCMIntentService extends GCMBaseIntentService {


	
	@Override
	protected abstract void onError(Context aContext, String aErrorId); 

	@Override
	protected abstract void onMessage(Context aContext, Intent aIntent); 

	@Override
	protected void onRegistered(Context aContext, String aRegistrationId)
	{
		try {
			Registration registration = PushServerRegistrar.register(aContext, aRegistrationId, getAppID());
			registration.store(aContext);
			// Reached only after the server call and the local store both succeed; a PushException
			// from either skips the hook and leaves isEnabled false.
			onLocalRegistered(aContext, registration);
		} catch (PushException e) {
			e.printStackTrace();
		}

	}
    /**
     * override to be notified once the registration has been stored locally;
     */
    public void onLocalRegistered(Context aContext, Registration reg) {
    }
	
	@Override
	protected void onUnregistered(Context aContext, String aRegistrationId)
	{
		try {
			// Uses the stored push-server id, not the GCM id passed in; with nothing stored
			// getStored throws, and clearStored is skipped.
			Registration registration = Registration.getStored(aContext);
			PushServerRegistrar.unregister(aContext, registration.getRegistrationID());
			Registration.clearStored(aContext);
		} catch (PushException e) {
			e.printStackTrace();
		}

	}
	
	
	public List<RegistrationSetting> getRegistrationSettings(Context aContext) throws PushException{
		Registration registration = Registration.getStored(aContext);
		return PushServerRegistrar.getRegistrationSettings(aContext, registration.getRegistrationID());
	}

	
	public boolean updateRegistrationSettings(Context aContext,List<RegistrationSetting> aRegSettings) throws PushException {
		Registration registration = Registration.getStored(aContext);
		return PushServerRegistrar.updateRegistrationSettings(aContext, aRegSettings, registration.getRegistrationID());
	}
	
	public void enable(Context aContext) {
		
    	if (!isEnabled(aContext)) {
    		// Stored first so that GCMReceiver can derive the service class name when GCM's answer
    		// arrives.
    		Registration.setAppPackageName(aContext, getPackageName());
    		// The GCM library checks run before any registration request is made.
    		GCMRegistrar.checkDevice(aContext);
    		GCMRegistrar.checkManifest(aContext);
    		
    		final String regId = GCMRegistrar.getRegistrationId(aContext);
    		// Enabled means a push-server registration is stored. If GCM already has an id but
    		// nothing is stored, GCM is asked again, so that onRegistered retries the push server.
    		if (regId.equals("")) {
    			// Not yet registered on GCM, register now.
    			GCMRegistrar.register(aContext, getSenderID());
    		} else {
    			// Device is already registered on GCM.
    			Log.v("GCMBaseIntentService", "Already registered");
    			GCMRegistrar.register(aContext, getSenderID());
    		}   		
	}
	}
	
	/**
	 * Returns the GCM id, which differs from the push-server id that Registration stores and that
	 * the settings calls send.
	 */
	public static String getRegistrationID(Context aContext) {
		return GCMRegistrar.getRegistrationId(aContext);
	}

	
	public void disable(Context aContext) {
		// When no push-server registration is stored, nothing happens, even if GCM still holds an
		// id.
		if (isEnabled(aContext)) {
			GCMRegistrar.unregister(aContext);
		}
	}

	public boolean isEnabled(Context aContext) {
		return Registration.isStored(aContext);
	}
	

	public abstract String getAppID();
	public abstract String getSenderID();
	@Override
	public abstract String getPackageName();


}
