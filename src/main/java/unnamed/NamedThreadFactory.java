/*
 * Names threads AsyncTask #1, #2 and on; the atomic counter keeps numbers distinct across both
 * BackgroundTask pools.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory
{
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	
    public Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, (new StringBuilder()).append("AsyncTask #").append(threadNumber.getAndIncrement()).toString());
    }  
}
