/*
 * Lifecycle of a BackgroundTask; only a PENDING task may be executed.
 */
package unnamed;

public enum TaskStatus {
	
	PENDING,
	RUNNING,
	FINISHED
}
