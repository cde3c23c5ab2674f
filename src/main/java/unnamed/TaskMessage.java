package unnamed;

/**
 * Pairs a task with its result or progress values for the handler.
 */
class TaskMessage
{
	TaskMessage(BackgroundTask task, Object... aobj)
	{
        this.task = task;
        params = aobj;
    }
	
	final BackgroundTask task;
	final Object params[];
}
