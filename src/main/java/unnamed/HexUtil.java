/*
 * Turns a byte array into lowercase hex, two digits per byte; null or empty input gives null.
 */
package unnamed;

public class HexUtil {
	private static String HEX_DIGITS = "0123456789ABCDEF";

	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder("");
		String result;

		if ((bytes == null) || (bytes.length <= 0))
			result = null;
		else {
			for (int i = 0; i < bytes.length; ++i) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				// Pads one-digit values, so byte 10 becomes "0a" and -1 becomes "ff".
				if (hex.length() < 2)
					builder.append(0);
				builder.append(hex);
			}
			result = builder.toString();
		}

		return result;
	}
}
