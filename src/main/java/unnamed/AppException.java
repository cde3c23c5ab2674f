/*
 * Checked exception with an optional message for application errors.
 */
package unnamed;

public class AppException extends Exception{
	
	public AppException() { super(); }
	public AppException(String message) { super(message); }
	
}
