/*
 * Request for search suggestions on one keyword: buildUrl forms the call through TwcRequest, and
 * parse returns the reply's data object.
 */
package unnamed;

import org.json.JSONObject;

public class SuggestRequest implements ResponseParser {
	private String keyword;

	public SuggestRequest(String keyword) {
		this.keyword = keyword;
	}

	public Object parse(byte[] data) {
		// parse data from a byte array
		JSONObject suggestObj = null;
		try {
			ApiResponse response = new ApiResponse();
			// Null is returned on a reply that is not successful, a bad encoding or any parse
			// error.
			if (response.parse(new String(data, "UTF-8")).success) {
				suggestObj = response.data;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return suggestObj;
	}

	public String buildUrl(String baseUrl) {
		TwcRequest request = new TwcRequest();
		request.apiName = "com.taobao.search.api.getSuggest";
		request.params.put("key", this.keyword);
		return request.buildUrl(baseUrl);
	}
}
