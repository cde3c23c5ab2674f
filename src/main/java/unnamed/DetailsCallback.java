package unnamed;

//In-app details callback
public interface DetailsCallback {
 /**
  * Called with the result of a SKU details query
  * 
  * @param status
  *            indicates SKU details query operation
  * @param details
  *            details data for a single sku
  */
 public void onDetails(ResultStatus status, SkuDetails details);
}
