package com.selnenia.lib.push.c2dm;

import android.content.Context;

import java.util.List;

/**
 * IntentReceiver for c2dm events
 */
public abstract class C2DMReceiver extends C2DMBaseReceiver{


	/**
	 * Called when the application is registered for c2dm notifications.
	 * Tries to register application for the push notifications service
	 */
    @Override
	public void onRegistered(Context aContext, String aRegistrationId)
	{
    	// Failures are only printed, so nothing is stored and isEnabled stays false until a later
    	// registration succeeds.
    	try {
			Registration registration = PushServerRegistrar.register(aContext, aRegistrationId, getAppID());
			registration.store(aContext);
		} catch (PushException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Called when the application has been  unregistered from c2dm
     * Unregisters application from the push notifications service
     */
    @Override
	public void onUnregistered(Context aContext)
	{
		// The stored push-server id is sent, not a C2DM one. Local data is cleared only after the
		// server accepts, so a failed call leaves isEnabled true.
		try {
			Registration registration = Registration.getStored(aContext);
			PushServerRegistrar.unregister(aContext, registration.getRegistrationID());
			Registration.clearStored(aContext);
		} catch (PushException e) {
			e.printStackTrace();
		}
	}
    
    
    /**
     * Throws PushException when no registration is stored locally.
     */
    public List<RegistrationSetting> getRegistrationSettings(Context aContext) throws PushException{
    	Registration registration = Registration.getStored(aContext);
    	return PushServerRegistrar.getRegistrationSettings(aContext, registration.getRegistrationID());
    }
    
    
    public boolean updateRegistrationSettings(Context aContext,List<RegistrationSetting> aRegSettings) throws PushException {
    	Registration registration = Registration.getStored(aContext);
    	return PushServerRegistrar.updateRegistrationSettings(aContext, aRegSettings, registration.getRegistrationID());
    }
    
    /**
     * Does nothing once a registration is stored. Storing happens later, in onRegistered.
     */
    public void enable(Context aContext) {
    	if (!isEnabled(aContext)) {
    		C2DMessaging.register(aContext, getSenderID());
    	}
    }

    /**
     * Local data is cleared only in onUnregistered, so isEnabled stays true until that callback
     * succeeds.
     */
    public void disable(Context aContext) {
    	if (isEnabled(aContext)) {
    		C2DMessaging.unregister(aContext);
    	}
    }
    
    public boolean isEnabled(Context aContext) {
    	return Registration.isStored(aContext);
    }
}
