/*
 * Builds a search URL from a parameter map and turns the JSON reply into a vector of at most 20
 * string maps, one per item. setParams must run before buildUrl, which reads the query and
 * optional filters from that map. parse stores display-ready strings: prices prefixed with a
 * currency sign, sold counts labelled, and detail fields such as postage preset to empty or
 * "false" so a later detail fetch can fill them. It returns null for an empty body, a body without
 * itemsArray, or any parsing error.
 */
package unnamed;

import com.taobao.mid.TaoApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResponseParser implements ResponseParser {
	
	private Map params = null;

	@Override
	@SuppressWarnings("null")
	public Object parse(byte[] data) {
		Vector vector = new Vector();
		String dataStr;
		try {
			dataStr = new String(data, "UTF-8");
			// An empty body returns null, not an empty vector.
			if (dataStr.length() == 0){
				vector = null;
			}else{
				JSONObject rootObject = new JSONObject(dataStr);				
				if (rootObject.has("itemsArray")) {
					JSONArray array = rootObject.getJSONArray("itemsArray");
					// Only the first 20 entries are read, matching the n=20 page size that
					// buildUrl requests.
					for (int i = 0; i < array.length() && i < 20; i++) {
						JSONObject itemObject = array.getJSONObject(i);
						HashMap itemMap = new HashMap();
						
						if (itemObject.has("title")) {
							// Line breaks of every style become spaces before entities are
							// unescaped, so the stored title has no line breaks.
							itemMap.put("title", EntityUnescaper.unescape(itemObject.getString("title").replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ")));
						}
						itemMap.put("loading", "0");
						// ItemDetailLoader treats an empty postage as not yet fetched and fills it
						// in.
						itemMap.put("postage", "");
						itemMap.put("type", "");
						itemMap.put("zpbz", "false");
						itemMap.put("qtth", "false");
						itemMap.put("rsms", "false");
						
						if (itemObject.has("price")) {
							// For example, a price of "12.50元" is stored as "￥ 12.50".
							itemMap.put("price", "￥ " + itemObject.getString("price").replace("元", ""));
						}
						if (itemObject.has("pic_path")) {
							itemMap.put("pic_path", itemObject.getString("pic_path"));
						}
						if (itemObject.has("location")) {
							itemMap.put("location", itemObject.getString("location"));
						}
						if (itemObject.has("sold")) {
							itemMap.put("sold", "售出笔数：" + itemObject.getString("sold"));
						}
						else {
							itemMap.put("sold", "售出笔数：0");
						}
						if (itemObject.has("ratesum")) {//userType为1时不显示信用星级
							// An item without userType keeps its ratesum.
							if ("1".equals(itemObject.optString("userType"))) {
								// The key is still added, holding null, so the map has a ratesum
								// entry with no rating.
								itemMap.put("ratesum", null);
							}
							else {
								itemMap.put("ratesum", itemObject.getString("ratesum"));
							}
						}
						if (itemObject.has("userType")) {
							itemMap.put("userType", itemObject.getString("userType"));//店铺类型
						}
						//显示商品打折信息，只显示限时打折
						if (itemObject.has("isInLimitPromotion") &&
								itemObject.getString("isInLimitPromotion").equals("true")) {
							// Without priceWithRate no promotion key is added, even during a
							// limited-time promotion.
							if (itemObject.has("priceWithRate")) {
								itemMap.put("promotion", "￥ " + itemObject.getString("priceWithRate").replace("元", ""));
							}
						}
						if (itemObject.has("auctionURL")) {
							itemMap.put("auctionURL", itemObject.getString("auctionURL"));
						}
						if (itemObject.has("item_id")) {
							itemMap.put("item_id", itemObject.getString("item_id"));
						}
						if (itemObject.has("userId")) {
							itemMap.put("userId", itemObject.getString("userId"));
						}
						if (itemObject.has("nick")) {
							itemMap.put("nick", itemObject.getString("nick"));
						}
						if (itemObject.has("fastPostFee")) {
							itemMap.put("fastPostFee", itemObject.getString("fastPostFee"));
						}
						else itemMap.put("fastPostFee", "卖家承担运费");
						vector.add(itemMap);
					}
				}
				else {
					vector = null;
				}
			}
		}
		catch (Exception ex) {
			// Any exception, such as malformed JSON, drops the items read so far and returns null.
			ex.printStackTrace();
			vector = null;
		}
		
		return vector;
	}

	@Override
	public String buildUrl(String base) {
		// Each parameter is appended with a leading & after the application's search base URL.
		StringBuffer buffer = new StringBuffer();
        
        buffer.append(TaoApplication.searchBaseUrl);
    	buffer.append("&imei=");
		buffer.append(DeviceUtils.getImei());
		buffer.append("&imsi=");
		buffer.append(DeviceUtils.getImsi());
		buffer.append("&ttid=");
		buffer.append(DeviceUtils.getTtidInfo());
        buffer.append("&q=");
        // Only the search term is URL-encoded; filter values are appended exactly as given.
        buffer.append(UrlCoder.encode((String) params.get("search"), "UTF-8"));
        buffer.append("&n=20");//默认一页返回20个宝贝
        buffer.append("&page=1");//默认第一页
        //添加筛选条件
        if (params.containsKey("start_price")) {
        	buffer.append("&start_price=");
	        buffer.append((String) params.get("start_price"));
        }
        if (params.containsKey("end_price")) {
        	buffer.append("&end_price=");
	        buffer.append((String) params.get("end_price"));
        }
        if (params.containsKey("user_type")) {
        	buffer.append("&user_type=");
	        buffer.append((String) params.get("user_type"));
        }
        if (params.containsKey("shipping")) {
        	buffer.append("&shipping=");
	        buffer.append((String) params.get("shipping"));
        }
        if (params.containsKey("sort")) {
        	buffer.append("&sort=");
	        buffer.append((String) params.get("sort"));
        }
        if (params.containsKey("loc")) {
        	buffer.append("&loc=");
	        buffer.append((String) params.get("loc"));
        }
        //catmap参数限定宝贝的类型
        if (params.containsKey("catmap")) {
        	buffer.append("&catmap=");
	        buffer.append((String) params.get("catmap"));
        }
        if (params.containsKey("lptime")) {
        	// lptime acts as a presence flag: any value in the map adds lptime=1.
        	buffer.append("&lptime=1");
        }
        
        return buffer.toString();
	}

	public void setParams(Map params) {
		this.params = params;
	}
	
}
