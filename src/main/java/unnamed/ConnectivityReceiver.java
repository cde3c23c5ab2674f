/*
 * Keeps the sync service's online flag in step with the device network state when connectivity
 * broadcasts arrive. Only a change of state acts, and going from offline to online also sends
 * message 14 to the service's handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.renrivex.antianxiety.api.SymptomSyncService;

public class ConnectivityReceiver extends BroadcastReceiver
{

    final SymptomSyncService service;

    public ConnectivityReceiver(SymptomSyncService symptomSyncService)
    {
        service = symptomSyncService;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Any broadcast other than a connectivity change is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // Repeated broadcasts that report the state already stored fall through both branches
            // and do nothing.
            if (ConnectivityUtils.isNetworkAvailable(service) && !SymptomSyncService.isOnline(service))
            {
                SymptomSyncService.setOnline(service, true);
                // dispatchMessage on a message with no target or callback calls the handler's
                // handleMessage at once on this thread instead of queueing it, and code 14 reaches
                // the service through the handler's default branch.
                service.handler.dispatchMessage(Message.obtain(null, 14, null));
            } else
            if (!ConnectivityUtils.isNetworkAvailable(service) && SymptomSyncService.isOnline(service))
            {
                SymptomSyncService.setOnline(service, false);
            }
        }
    }
}
