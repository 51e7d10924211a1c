/*
 * Builds a request URL for a named API call: the base, then api, client name, device ids, and the
 * params map as URL-encoded JSON in data. "api=" is appended with no separator, so the base must
 * already end in "?" or "&".
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwcRequest {

	public String apiName = null;
	public Map params = new HashMap();
	public static String CLIENT_NAME = "androidClient";

	public String buildUrl(String twcApi) {
		StringBuffer finalApi = new StringBuffer(); 
		finalApi.append(twcApi);
		if (apiName != null) {
			finalApi.append("api=" + apiName);
		}
		finalApi.append("&v=" + CLIENT_NAME);
		finalApi.append("&ttid=" + DeviceUtils.getTtidInfo());
		finalApi.append("&imei=" + DeviceUtils.getImei());
		finalApi.append("&imsi=" + DeviceUtils.getImsi());
		JSONObject data = new JSONObject(params);
		finalApi.append("&data=" + UrlCoder.encode(data.toString(), "UTF-8"));
		
		return finalApi.toString();
	}

}
