package unnamed;

/**
 *	ServerStatus is enum that holds each possible response from server. These responses are such as 
 *	registered or not, unregistered or not and so on.
 *
 */
public enum ServerStatus  {
	
	/**
	 * Each label equals its constant's name except NONE, whose label is "None", so label and
	 * name() differ only here.
	 */
	NONE("None"),
	REGISTERED("REGISTERED"),
	REGISTERED_ERROR("REGISTERED_ERROR"),
	UNREGISTERED("UNREGISTERED"),
	UNREGISTERED_ERROR("UNREGISTERED_ERROR"),
	NEW_RECORDS("NEW_RECORDS"),
	SYNC_IN_PROGRESS("SYNC_IN_PROGRESS"),
	SYNC_IN_FINISHED("SYNC_IN_FINISHED"),
	ERROR("ERROR"),
	AUTHENTICATION_FAILED("AUTHENTICATION_FAILED"),
	SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE"),
	ACCOUNT_MISSING("ACCOUNT_MISSING"),
	PHONE_REGISTRATION_ERROR("PHONE_REGISTRATION_ERROR"),
	INVALID_PARAMETERS("INVALID_PARAMETERS");

	private String label;
	
	/**
	 * @param label
	 */
	private ServerStatus(String label) {
		this.label = label;	
	}
	
}
