package unnamed;

import android.os.Build;

import com.taobao.mid.TaoApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckRequest implements ResponseParser {
	private String clientId;
	private String updateUrl;
	private String updateFlag;
	private long updateSize;
	private String updateDesc;
	
	/**
	 * Embeds the OS release, for example "tbmid_android_2.3.3".
	 */
	public UpdateCheckRequest() {
		clientId = "tbmid_android_" + Build.VERSION.RELEASE;
	}

	/**
	 * Returns the isupdate flag, or "-1" for empty data or a failure before the flag is read. A
	 * failure after that keeps the flag already read. url and size are read when the flag offers an
	 * update, "1" or "9".
	 */
	public Object parse(byte[] data) {
		// parse data from a byte array
		updateFlag = "-1"; // 出现异常情况就返回-1
		try {
			ApiResponse response = new ApiResponse();
			String jsonStr = new String(data, "UTF-8");
			
			if(jsonStr.length()<1) return "-1";
			
			if (response.parse(jsonStr).success) {
				JSONObject rawdata = response.parse(jsonStr).data;
				updateFlag = EntityUnescaper.unescape(rawdata.getString("isupdate"));
				if (updateFlag.equals("1") || updateFlag.equals("9")) {
					updateUrl = EntityUnescaper.unescape(rawdata.getString("url"));
					updateSize = rawdata.getLong("size");
				}
				updateDesc = EntityUnescaper.unescape(rawdata.getString("desc"));
			}
			 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return updateFlag;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String buildUrl(String baseUrl) {
		TwcRequest request = new TwcRequest();
		request.apiName = "com.taobao.client.sys.updatecheck";
		request.params.put("clientid", clientId);
		request.params.put("ver", TaoApplication.version); // version is defined in TaoApplication.java
		return request.buildUrl(baseUrl);
	}

	public String getUpdateDesc() {
		return updateDesc;
	}
}
