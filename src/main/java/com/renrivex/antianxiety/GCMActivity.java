/*
 * Registers the device for push messages when a tab activity is created and unregisters it when
 * the activity is destroyed, through the GCM registrar. onCreate calls registerGcm only while the
 * device is not yet marked as registered on the server.
 */
package com.renrivex.antianxiety;

import android.content.Context;
import android.os.Bundle;

import ru.telepuzinator.tabs.TabActivity;

import com.google.android.gcm.GCMRegistrar;

public class GCMActivity extends TabActivity {

	/**
	 * Starts true, so while an id is already stored, setRegisteredOnServer runs at most once per
	 * instance.
	 */
	private boolean registrationRequested = true;
	
	public void registerGcm(final Context context) {
		GCMRegistrar.checkDevice(context);
		
		GCMRegistrar.checkManifest(context);

		String regId = GCMRegistrar.getRegistrationId(context);

		// An empty id leads to a new registration with the sender id from resources.
		if (regId.equals("")) {
			GCMRegistrar.register(context, new String[] { getString(R.string.gcm_id)});
		} else {
			if (registrationRequested) {
				registrationRequested = false;
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		}
	}

	public void stopGcm() {
		GCMRegistrar.unregister(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!GCMRegistrar.isRegisteredOnServer(this)) {
        	registerGcm(this);
        }
    }

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy always runs.
		try {
			stopGcm();
			GCMRegistrar.onDestroy(this);
		} catch (Exception ex) {
			
		}

		super.onDestroy();
	}
}
