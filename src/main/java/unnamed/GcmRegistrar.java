package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Handles the push notification registration
 *
 */
public class GcmRegistrar {
	/**
	 * Register the device token with the server
	 *
	 * @param context
	 * @param regId
	 */
	public static boolean register(Context context,           
			final String regId) {  
		Log.i("GCM", "registering device");  
		ApiResult registerResponse = ApiClient.getInstance().addDeviceToken(context, regId);

		// Success means only that the response carries a result. The content of that result is not
		// checked.
		return registerResponse.getValue()!=null;
	}    
}
