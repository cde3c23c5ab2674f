/*
 * Runs a subclass's doInBackground off the main thread and delivers progress and the result on the
 * main thread through one shared handler. executeOnExecutor moves a PENDING task to RUNNING, calls
 * onStart on the caller's thread and hands the future to an executor. The worker posts the result,
 * and the handler calls finish, which picks onCancelled or onResult and marks the task FINISHED,
 * so each instance runs once.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
	
	private static final ThreadFactory threadFactory;
	private static final BlockingQueue workQueue;
	private static final TaskMessageHandler messageHandler;
	public static final Executor threadPoolExecutor;
	public static final Executor parallelExecutor;
	private static volatile Executor defaultExecutor;
	private volatile TaskStatus status = TaskStatus.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	final AtomicBoolean taskInvoked = new AtomicBoolean();	
	private final WorkerCallable worker = new TaskWorker(this);
	private final FutureTask future = new TaskFuture(this, worker);
	
	
    static
    {
    	threadFactory = new NamedThreadFactory();
    	// Holds at most ten waiting tasks; the pool adds threads beyond the first five only when
    	// this queue is full.
    	workQueue = new LinkedBlockingQueue(10);
    	// Grows to 128 threads; once all are busy and ten tasks wait, the oldest waiting task is
    	// dropped. Idle threads above five end after one second.
    	threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory, new java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy());
    	parallelExecutor = Executors.newFixedThreadPool(2, threadFactory);
    	// The handler is bound to the main looper, whichever thread first loads this class, so
    	// hooks run on the main thread.
    	messageHandler = new TaskMessageHandler();
    	// execute submits to this pool.
    	defaultExecutor = threadPoolExecutor;
    }
	
    void postResultIfNotInvoked(Object result)
    {
        // Posts only when the worker's call has not begun; once it has, the worker posts the
        // result itself.
        if(!taskInvoked.get())
            postResult(result);
    }
	
    Object postResult(Object result)
    {
        TaskMessage message = new TaskMessage(this, new Object[] {
            result
        });
        // Code 1 makes TaskMessageHandler call finish on the main thread.
        messageHandler.obtainMessage(1, message).sendToTarget();
        return result;
    }
    
    protected abstract Result doInBackground(Params... params);
    
    /**
     * finishing a task, firing up hooks
     */
    final void finish(Result result)
    {
        if(isCancelled())
            onCancelled(result);
        else
            onResult(result);
        status = TaskStatus.FINISHED;
    }
    
    protected void onStart(){}
    protected void onResult(Result result){}
    protected void onStop(){}
    protected void onCancelled(Result result){
    	onStop();
    }     
	protected void onProgressUpdate(Progress... values)
    {
    }
    
    public final boolean cancel(boolean interruptThread)
    {
        // The flag is set before the future is cancelled, so a result reaching finish afterwards
        // goes to onCancelled.
        cancelled.set(true);
        return future.cancel(interruptThread);
    }
    
    /**
     * checks the cancelled flag
     * @return true if cancelled
     */
    public final boolean isCancelled()
    {
        return cancelled.get();
    }
    
    public final BackgroundTask execute(Params... params)
    {
        return executeOnExecutor(defaultExecutor, params);
    }
    
    protected final void publishProgress(Progress... values)
    {
        // Once cancelled, progress is dropped; code 2 reaches onProgressUpdate on the main thread.
        if(!isCancelled())
            messageHandler.obtainMessage(2, new TaskMessage(this, values)).sendToTarget();
    }

    public final BackgroundTask executeOnExecutor(Executor executor, Params... params)
    {        
    	        
        // Any state but PENDING throws, so a second execute fails whether the first run is still
        // going or done.
        if(status != TaskStatus.PENDING)
        {
        	switch(status)
            {
            case RUNNING: 
                throw new IllegalStateException("Cannot execute task: the task is already running."); 

            case FINISHED:
            	throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
             
            default:
            	break;
            }
        }
        status = TaskStatus.RUNNING;
        onStart();
        
        // Stored before submission so the worker's call sees these params when the pool runs the
        // future.
        worker.params = params;
        executor.execute(future);
        
        return this;
    }

}
