package unnamed;

/**
 * The store's receipt for a bought product: its sku, the receipt JSON as signed and the signature.
 */
public class SkuDetails
{
	private final String sku;
	private final String signature;
	private final String originalJson;

	SkuDetails(String sku, String signature, String originalJson)
	{
		this.sku = sku;
		this.signature = signature;
		this.originalJson = originalJson;
	}

	public String getSku()
	{
		return sku;
	}
	public String getSignature()
	{
		return signature;
	}
	public String getOriginalJson()
	{
		return originalJson;
	}
}
