/*
 * Builds a signed request URL for the item.get call that fetches one item's description, and
 * parses the JSON reply down to its desc string. Parameters sit in a TreeMap, so they come out
 * sorted by key both for signing and in the query string.
 */
package unnamed;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONObject;

public class ItemDescRequest implements ResponseParser {
	private String numIid;
	private String descFileName = "descfile";

	public ItemDescRequest(String numIid) {
		this.numIid = numIid;
	}

	@Override
	public Object parse(byte[] data) {
		// The empty string is the result for missing fields, bad JSON, null data or decoding
		// errors.
		String rt = "";
		try {
			ApiResponse response = new ApiResponse();
			String jsonStr = new String(data, "UTF-8");

			JSONObject jsonObj = new JSONObject(jsonStr);

			// Each level is unwrapped only if present, so a reply that is already at item level
			// still yields desc.
			if (jsonObj != null && jsonObj.has("item_get_response")) {
				jsonObj = jsonObj.getJSONObject("item_get_response");
			}

			if (jsonObj != null && jsonObj.has("item")) {
				jsonObj = jsonObj.getJSONObject("item");
			}

			if ((jsonObj != null) && jsonObj.has("desc")) {
				rt = jsonObj.getString("desc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rt;
	}

	@Override
	public String buildUrl(String baseUrl) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		String methodName = "taobao.item.get";
		String appKey = TaoApplication.context.getResources().getString(
				R.string.top_appkey);
		String appSercrt = TaoApplication.context.getResources().getString(
				R.string.top_appsercrt);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = format.format(new Date());
		String formatStr = "json";
		String v = "2.0";
		params.put("method", methodName);
		params.put("app_key", appKey);
		params.put("timestamp", timestamp);
		params.put("format", formatStr);
		params.put("v", v);
		params.put("fields", "desc");
		params.put("num_iid", numIid);

		// device info params
		params.put("imei", DeviceUtils.getImei());
		params.put("imsi", DeviceUtils.getImsi());
		params.put("ttid", DeviceUtils.getTtidInfo());

		// The signature covers every parameter put so far, device info included, so a key added
		// after this line would reach the URL without being signed.
		String sign = DeviceUtils.signParams(params, appSercrt); // 签名

		StringBuffer request = new StringBuffer();
		request.append(TaoApplication.context.getResources().getString(
				R.string.topdetail_url));
		// sign is appended right after the base URL, then the other pairs follow in key order.
		request.append("sign=" + sign);
		int size = params.size();
		Object[] keys = params.keySet().toArray();
		Object[] values = params.values().toArray();
		for (int i = 0; i < size; i++) {
			request.append("&" + (String) keys[i] + "="
					+ (String) values[i]);
		}

		// Values are not URL-encoded; only spaces, such as the one in the timestamp, become %20.
		return request.toString().replace(" ", "%20");
	}

}
