package unnamed;

/**
 * The store's listing of a product: its sku, title and description.
 */
public class Purchase
{
	private final String sku;
	private final String title;
	private final String description;

	Purchase(String sku, String title, String description)
	{
		this.sku = sku;
		this.title = title;
		this.description = description;
	}

	public String getSku()
	{
		return sku;
	}
	public String getTitle()
	{
		return title;
	}
	public String getDescription()
	{
		return description;
	}
}
