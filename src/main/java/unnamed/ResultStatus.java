package unnamed;

/**
 * Outcome of a billing operation: a response code and a message. 0 is success, 7 means the item
 * is already owned and -1005 that the user cancelled.
 */
public class ResultStatus
{
	private final int response;
	private final String message;

	public ResultStatus(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}
	public String getMessage()
	{
		return message;
	}
	public boolean isSuccess()
	{
		return response == 0;
	}
	public boolean isSuccessful()
	{
		return isSuccess();
	}
	public boolean isComplete()
	{
		return isSuccess();
	}
	public boolean isFailure()
	{
		return !isSuccess();
	}
	@Override
	public String toString()
	{
		return "ResultStatus: " + message + " (response " + response + ")";
	}
}
