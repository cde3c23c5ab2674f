package unnamed;

import android.content.Context;

/**
 * Stand-in for the licensing library's server-managed policy (the library is not served). It
 * stores no licence answer, so it holds no grant: access stays refused.
 */
public class LicensePolicy {
	private final Context context;
	private final LicenseObfuscator obfuscator;

	/**
	 * Only stores these; the library's policy loads saved licence values here.
	 */
	public LicensePolicy(Context context, LicenseObfuscator obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
