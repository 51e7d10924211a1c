/*
 * Static helpers around URL form encoding that catch and print every exception instead of
 * throwing.
 */
package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCoder {
	/**
	 * On failure encode returns the input unchanged, while decode returns an empty string.
	 */
	public static String encode(String url, String charsetName) {
		String result = url;
		try {
			result = URLEncoder.encode(url, charsetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String decode(String url, String charsetName) {
		String result = "";
		try {
			result = URLDecoder.decode(url, charsetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
