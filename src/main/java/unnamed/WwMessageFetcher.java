/*
 * Asks whether there are new chat messages for a session. buildUrl names the API and sends the sid
 * as JSON data. parse returns the string "true" only when the response reports success and a data
 * count above 0; a failed response, a zero count or any exception gives "false".
 */
package unnamed;

import android.util.Log;

/**
 * 获取旺旺新信息的请求
 */
public class WwMessageFetcher implements ResponseParser {

	private String sid;

	public WwMessageFetcher(String sid) {
		this.sid=sid;
	}
	
	@Override
	public Object parse(byte[] data) {
		ApiResponse result = new ApiResponse();
		try {
			String responseData = new String(data, "UTF-8");
			Log.i("WWmessage-----------------------------------------",
					responseData);
			if (result.parse(responseData).success==false){
				return "false";
			}else {
				if(result.parse(responseData).data.getInt("count")>0){
					return "true";
				}else{
					return "false";
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "false";
	}

	@Override
	public String buildUrl(String requestUrl) {
		TwcRequest request=new TwcRequest();
		request.apiName="com.taobao.twc.api.sys.getWwNewMessage";
		request.params.put("sid", sid);
		return request.buildUrl(requestUrl);
	}

}
