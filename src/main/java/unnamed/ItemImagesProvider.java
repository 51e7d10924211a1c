/*
 * Describes the item image request: buildUrl adds the API name and item parameters, and parse
 * turns the response bytes into a list of image URL strings.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemImagesProvider implements ResponseParser {
	private String itemId;

	public ItemImagesProvider(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public Object parse(byte[] data) {
		// The result is the URL list on success. It is an empty list when the response is not a
		// success or sum is zero or less, and null when any step throws.
		ArrayList imgUrls = new ArrayList();
		try {
			ApiResponse rsp = new ApiResponse();
			String responseStr = new String(data, "UTF-8");
			if (rsp.parse(responseStr).success) {
				JSONObject jsonObject = rsp.data;
				int sum = Integer.parseInt(jsonObject.getString("sum"));
				if (sum > 0) {
					JSONArray imgsUrls = jsonObject.getJSONArray("imgsUrls");
					for (int i = 0; i < imgsUrls.length(); i++) {
						JSONObject jo = (JSONObject) imgsUrls.get(i);
						String url = jo.getString("url");
						imgUrls.add(url);
					}
				}
				return imgUrls;
			}
		} catch (Exception e) {
			imgUrls = null;
		}
		return imgUrls;
	}

	@Override
	public String buildUrl(String url) {
		TwcRequest twcApi = new TwcRequest();
		twcApi.apiName = "com.taobao.twc.item.getSpec";
		twcApi.params.put("sid", "");
		twcApi.params.put("seek", "getImgs");
		twcApi.params.put("itemNumId", this.itemId);
		return twcApi.buildUrl(url);
	}
}
