/*
 * Callable carrying the params BackgroundTask stores before submitting it.
 */
package unnamed;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable{
	 WorkerCallable(){
	}

	Object params[];
}
