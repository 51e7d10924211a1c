/*
 * Sends an item id and session id to the configured favorite URL and reads the reply into a
 * StateHolder. buildUrl ignores the base it is given and appends imei, imsi and ttid from
 * DeviceUtils. parse takes the addFav flag and the msg text.
 */
package unnamed;

import com.taobao.mid.TaoApplication;

import org.json.JSONObject;

public class FavoriteRequest implements ResponseParser {

	private String itemId;
	private String sid;
	private final String addFavKey = "addFav";
    private final String msgKey = "msg";
	
	public FavoriteRequest(String itemId, String sid) {
		this.itemId = itemId;
		this.sid = sid;
	}

	@Override
	public Object parse(byte[] response) {
		StateHolder holder = new StateHolder(this);
		try {
			String json = new String(response, "UTF-8");
			if(json.length() != 0) {
				JSONObject jobj = new JSONObject(json);
				// An empty body or a parse failure leaves the holder's defaults; if addFav reads
				// but msg fails, only selected is set.
				holder.selected = jobj.getBoolean(addFavKey);
                holder.value = jobj.getString(msgKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	@Override
	public String buildUrl(String base) {
		String favoriteUrl = TaoApplication.favorite_url+"item_num_id=";
        StringBuilder sb = new StringBuilder();
        sb.append(favoriteUrl).append(itemId).append("&sid=").append(sid)
          .append("&imei=").append(DeviceUtils.getImei())
          .append("&imsi=").append(DeviceUtils.getImsi())
          .append("&ttid=").append(DeviceUtils.getTtidInfo());
        return sb.toString();
	}

}
