/*
 * Exchanges a saved auto-login token for a session id. buildUrl names the autologin API and passes
 * the token as its only parameter. parse reads "sid" from a successful response.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AutoLoginRequest implements ResponseParser {

	private String token;
	
	public AutoLoginRequest(String token) {
		this.token = token;
	}

	@Override
	public Object parse(byte[] response) {
		String sid = null;
		try {
			ApiResponse apires = new ApiResponse();
			String json = new String(response, "UTF-8");
			if(apires.parse(json).success) {
				sid = apires.data.getString("sid");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the response is unsuccessful, lacks "sid" or fails to decode; no exception
		// reaches the caller.
		return sid;
	}

	@Override
	public String buildUrl(String base) {
		TwcRequest request = new TwcRequest();
		request.apiName = "com.taobao.client.sys.autologin";
		request.params.put("token", token);
		return request.buildUrl(base);
	}

}
