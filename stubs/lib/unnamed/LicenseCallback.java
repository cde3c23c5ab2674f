package unnamed;

/**
 * Stand-in for the licensing library's checker callback (the library is not served). Receives
 * the outcome of a licence check: a response, a refusal code (561 not licensed, 291 retry) or an
 * application error.
 */
public interface LicenseCallback {
	void onLicenseResponse(int response);

	void onLicenseError(int error);

	void onLicenseApplicationError(int errorCode);
}
