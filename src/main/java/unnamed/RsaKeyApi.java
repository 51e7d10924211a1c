/*
 * Turns an API response that carries an RSA public key into an RSAPublicKey, and builds the
 * request URL for that key API.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rsa解析类
 * 
 */
public class RsaKeyApi implements ResponseParser {
	@Override
	public Object parse(byte[] data) {
		RSAPublicKey rsaPubKey = null;

		try {
			ApiResponse response = new ApiResponse();
			String apiResponse = new String(data, "UTF-8");
			boolean success = response.parse(apiResponse).success;
			if (success) {
				JSONObject object = response.data;
				String exponent = object.getString("exponent");
				String modulus = object.getString("modulus");
				// The BigInteger constructor reads both fields as base-10 strings.
				rsaPubKey = RsaUtil.createPublicKey(new BigInteger(modulus),
						new BigInteger(exponent));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rsaPubKey;
	}

	@Override
	public String buildUrl(String base) {
		TwcRequest tr = new TwcRequest();
		tr.apiName = "com.taobao.twc.api.sys.getrsa";
		return tr.buildUrl(base);
	}

}
