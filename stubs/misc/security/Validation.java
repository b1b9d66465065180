/*
 * Stand-in for the product's licence check, which is not part of this code.
 * It always refuses: no key, setting, date or class passes it.
 */
package misc.security;

public class Validation {

	public static void checkLicense() throws Exception {
		throw new Exception(getExpiryMsg());
	}

	public static boolean isExpired() {
		return true;
	}

	public static String getExpiryMsg() {
		return "The licence is not valid";
	}
}
