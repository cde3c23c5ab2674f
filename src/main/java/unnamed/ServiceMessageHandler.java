/*
 * Routes messages sent to the sync service. Code 0 registers the sender's replyTo messenger as a
 * client, code 1 unregisters it, code 2 drops every client, and any other code goes to the
 * service's own handleMessage. The first client starts a sync if one is needed, and the service
 * stops itself once it has no clients and no tasks.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renrivex.antianxiety.api.SymptomSyncService;

public class ServiceMessageHandler extends Handler
{

    final SymptomSyncService service;

    public ServiceMessageHandler(SymptomSyncService symptomSyncService)
    {
        service = symptomSyncService;
    }

    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 0:
            SymptomSyncService.getClients(service).add(message.replyTo);
            // A sync check runs only when this registration makes the client count exactly one,
            // for example the first client after all others left.
            if (SymptomSyncService.getClients(service).size() == 1)
            {
                SymptomSyncService.syncIfNeeded(service);
            }
            break;

        case 1:
            SymptomSyncService.getClients(service).remove(message.replyTo);
            // Holding the tasks collection's lock keeps the two emptiness tests and stopSelf
            // together against any code that changes tasks under the same lock.
            synchronized (SymptomSyncService.getTasks(service))
            {
                if (SymptomSyncService.getClients(service).isEmpty() && SymptomSyncService.getTasks(service).isEmpty())
                {
                    service.stopSelf();
                }
            }
            break;

        case 2:
            // Unlike code 1, this removes all clients at once, then applies the same stop check.
            SymptomSyncService.getClients(service).clear();
            synchronized (SymptomSyncService.getTasks(service))
            {
                if (SymptomSyncService.getClients(service).isEmpty() && SymptomSyncService.getTasks(service).isEmpty())
                {
                    service.stopSelf();
                }
            }
            break;

        default:
            service.handleMessage(message);
            break;
        }
    }
}
