package unnamed;

/**
 * Stand-in for the licensing library's obfuscator (the library is not served). Holds the salt
 * and the device identity that a stored licence answer would be bound to.
 */
public class LicenseObfuscator {
	private final byte[] salt;
	private final String packageName;
	private final String deviceId;

	public LicenseObfuscator(byte[] salt, String packageName, String deviceId) {
		this.salt = salt.clone();
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
