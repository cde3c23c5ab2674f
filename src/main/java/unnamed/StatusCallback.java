package unnamed;

//Generic response status callback
public interface StatusCallback {
 /**
  * Called to notify about an operation status
  * 
  * @param status
  *            indicates the operation result
  * 
  */
 public void onStatus(ResultStatus status);
}
