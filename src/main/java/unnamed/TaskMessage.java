/*
 * Pairs a task with the values carried to its main-thread handler.
 */
package unnamed;

class TaskMessage
{
	TaskMessage(BackgroundTask task, Object... values)
	{
        this.task = task;
        params = values;
    }
	
	final BackgroundTask task;
	final Object params[];
}
