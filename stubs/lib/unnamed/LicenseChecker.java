package unnamed;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker (the library is not served), standing for a
 * licence server that always refuses: it has no server to ask and grants nothing. The app only
 * builds it and never starts a check, so it has no other members.
 */
public class LicenseChecker {
	private final Context context;
	private final LicensePolicy policy;
	private final String publicKey;

	/**
	 * Only stores the key; the library's checker decodes it here, throwing on a malformed one.
	 */
	public LicenseChecker(Context context, LicensePolicy policy, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}
}
