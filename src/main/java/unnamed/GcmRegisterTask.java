package unnamed;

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
	 * Does nothing when no id is given. The registered flag is set after register returns,
	 * whatever its boolean result.
	 */
	public Void register(String... params)
	{
		if (params != null && params[0] != null)
		{
			GcmRegistrar.register(service, params[0]);
			if(GCMIntentService.getAppContext(service)!=null)
				SettingsHelper.setRegisteredOnServer(GCMIntentService.getAppContext(service), true); 
		}
		return null;
	}
}
