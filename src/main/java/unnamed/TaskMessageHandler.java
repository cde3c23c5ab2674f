/*
 * Runs task callbacks on the main thread: code 1 finishes a task with its result, code 2 passes
 * progress values, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskMessageHandler extends Handler {

	TaskMessageHandler() {
		super(Looper.getMainLooper());
	}

	public void handleMessage(Message msg)
    {
        TaskMessage message = (TaskMessage) msg.obj;
        switch(msg.what)
        {
        default:
            break;

        // A result message holds exactly one value, passed to finish.
        case 1:
        	message.task.finish(message.params[0]);
            break;

        case 2:
        	message.task.onProgressUpdate(message.params);
            break;
        }
    }
}
