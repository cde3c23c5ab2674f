package com.renrivex.antianxiety;

import android.content.Context;
import android.os.Bundle;

import ru.telepuzinator.tabs.TabActivity;

import unnamed.SettingsHelper;

/**
 * Base for tabbed activities that registers for push messages on create when the server flag is
 * unset and unregisters on destroy.
 */
public class GCMActivity extends TabActivity {

	private boolean registrationRequested = true;
	
	public void registerGcm(final Context context) {
		SettingsHelper.checkDevice(context);
		
		SettingsHelper.checkManifest(context);

		String regId = SettingsHelper.getRegistrationId(context);

		// An empty id starts a registration. Otherwise the server flag is set at most once per
		// instance.
		if (regId.equals("")) {
			SettingsHelper.register(context, new String[] { getString(R.string.gcm_id)});
		} else {
			if (registrationRequested) {
				registrationRequested = false;
				SettingsHelper.setRegisteredOnServer(context, true);
			}
		}
	}

	public void stopGcm() {
		SettingsHelper.unregister(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!SettingsHelper.isRegisteredOnServer(this)) {
        	registerGcm(this);
        }
    }

	@Override
	protected void onDestroy() {
		// Teardown failures are swallowed so super.onDestroy always runs.
		try {
			stopGcm();
			SettingsHelper.onDestroy(this);
		} catch (Exception ex) {
			
		}

		super.onDestroy();
	}
}
