/*
 * Holds one call's outcome: value on success and error text on failure. Either can stay null, as
 * when syncData cannot build its body.
 */
package unnamed;

public class ApiResult {
	String value;
	String error;
	final ApiClient client;
	public ApiResult(ApiClient apiClient) {
		this.client = apiClient;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
}
