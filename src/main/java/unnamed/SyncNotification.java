/*
 * Posts an ongoing sync notification when constructed and removes it when cancel is called, using
 * the NotificationManager fetched in the constructor for both.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

/**
 * The notification is posted on construction; id 10234 is shared with cancel so it removes
 * the same notification.
 */
public class SyncNotification {

	private NotificationManager manager;	
	
	public SyncNotification(Context context){
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Tapping the notification opens MainActivity.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		Notification.Builder builder = new Notification.Builder(context);
		// setProgress(0, 0, true) shows an indeterminate bar because no amount of progress is
		// tracked. The ticker and the title use the same string.
		manager.notify(10234, builder.setTicker(context.getString(R.string.notification_ticker))
			.setContentTitle(context.getString(R.string.notification_ticker))
			.setContentText(context.getString(R.string.notification_text))
			.setProgress(0, 0, true)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(intent).build());
	}
	
	public void cancel(){
		manager.cancel(10234);
	}
}
