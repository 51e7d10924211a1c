/*
 * Builds the request URL for an advertisement-list API call and parses the JSON reply into a list
 * of string maps. buildUrl appends device identifiers and a URL-encoded JSON "data" parameter to
 * the given base. parse decodes the UTF-8 body through ApiResponse and copies each item's fields
 * into a map. It returns one reused PageHolder whose items hold the maps on success, or whose text
 * holds the error message on failure. The list, the holder and the params map are fields, so each
 * call overwrites what the previous call left there.
 */
package unnamed;

import com.taobao.mid.TaoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementLoader implements ResponseParser {
	/**
	 * Reused across calls, so a caller still holding an earlier result's items sees them cleared
	 * by the next parse.
	 */
	private ArrayList advertisements = new ArrayList();
	private PageHolder result = new PageHolder(this);
	private Map params = new HashMap();

	@Override
	public Object parse(byte[] response) {
		// Resetting first means a failed parse never returns stale items or text from an earlier
		// call.
		advertisements.clear();
		result.items = null;
		result.text = null;

		try {
			ApiResponse apiResponse = new ApiResponse();
			String jsonString = new String(response, "UTF-8");
			// An empty body returns null instead of the holder, so callers must tell "no reply"
			// (null) apart from "error" (holder with text set).
			if (jsonString.length() > 0) {
				if (apiResponse.parse(jsonString).success) {
					JSONObject jsonObject = apiResponse.data;
					String serverTime = jsonObject.getString("serverTime");
					if (serverTime != null)
						TaoApplication.servertime = new String(serverTime);
					JSONArray results = jsonObject.getJSONArray("items");

					for (int i = 0; i < results.length(); i++) {
						Map hmap = new HashMap();
						// The item's "type" is stored under "cuxiaotype" and its "name" under
						// "title"; every other key keeps its JSON name.
						hmap.put("cuxiaotype",
								((JSONObject) results.get(i)).getString("type"));
						hmap.put("areaCode",
								((JSONObject) results.get(i)).getString("areaCode"));
						hmap.put("title", ((JSONObject) results.get(i)).getString("name"));
						hmap.put("startDate",
								((JSONObject) results.get(i)).getString("startDate"));
						hmap.put("endDate",
								((JSONObject) results.get(i)).getString("endDate"));
						hmap.put("url", ((JSONObject) results.get(i)).getString("url"));
						hmap.put("picUrl",
								((JSONObject) results.get(i)).getString("picUrl"));
						hmap.put("data", ((JSONObject) results.get(i)).getString("data"));
						hmap.put("weight", ((JSONObject) results.get(i)).getString("weight"));
						advertisements.add(hmap);
					}
					// Items are published only after every item is read; a getString on a missing
					// key throws first, leaving items null even if some maps were added.
					result.items = advertisements;
				} else {
					result.text = apiResponse.errorMessage;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String buildUrl(String urlBase) {
		StringBuffer sb = new StringBuffer();
		sb
				.append(urlBase)
				.append("api=com.taobao.client.api.market.getAdvertisementList")
				.append("&").append("imei=")
				.append(DeviceUtils.getImei()).append("&").append("imsi=")
				.append(DeviceUtils.getImsi()).append("&").append("v=").append(
						"*");
		// params is a field, so repeated calls overwrite the same keys rather than adding entries.
		params.put("PlateCode", "android");
		JSONArray areaCodes = new JSONArray();
		areaCodes.put("daymall_key");
		areaCodes.put("nightmall_key");
		areaCodes.put("promotion_ad");
		params.put("areaCodes", areaCodes);
		params.put("type", "0");
		if (!DeviceUtils.getTtidInfo().equals("")) {
			params.put("ttid", DeviceUtils.getTtidInfo());
		} else {
			// Used when getTtidInfo yields an empty string.
			params.put("ttid", "and");
		}
		sb.append("&" + "data=" + UrlCoder.encode((new JSONObject(params)).toString(), "UTF-8"));

		return sb.toString();
	}

}
