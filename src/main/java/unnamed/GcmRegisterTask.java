package unnamed;

import com.google.android.gcm.GCMRegistrar;
import com.renrivex.antianxiety.gcm.GCMIntentService;

/**
 * An async task for GCM registration
 *
 */
public class GcmRegisterTask extends BackgroundTask
{
	final GCMIntentService service;
	
	public GcmRegisterTask(GCMIntentService service)
	{
		this.service = service;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return register((String[]) params);
	}
	
	/**
	 * Does nothing when no id is given. The registered flag is set only when register reports
	 * success, so a failed registration is tried again.
	 */
	public Void register(String... params)
	{
		if (params != null && params[0] != null)
		{
			if(GcmRegistrar.register(service, params[0]) && GCMIntentService.getAppContext(service)!=null)
				GCMRegistrar.setRegisteredOnServer(GCMIntentService.getAppContext(service), true); 
		}
		return null;
	}
}
