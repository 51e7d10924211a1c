/*
 * Parses the item-search JSON reply into display rows and builds the search request URL. parse
 * stores totalResults in the paging state. It then turns each element of itemsArray, up to
 * getPageStep() * getPageSize() of them, into a map of display strings. Each map also holds a
 * SpannableString that stacks the seller rating icon, a red price, postage and sold count. The
 * text fields and the rating span are instance fields reused from item to item, so every branch
 * sets them again for each item. Nothing is cached: createEmpty and decode return null, and encode
 * returns 0.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;
import com.taobao.mid.searchlist.SearchListAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSearchTask extends PagingState implements ObjectCodec, ResponseParser{
	/**
	 * 搜索 ItemSearch 接口响应类
	 */
    private ImageSpan ratingSpan;
    private String ratingSum = "";
    private String priceText = "";
    private String postageText = "";
    private String soldText = "";
	private Drawable background;

    @Override
    public long encode(Object obj){
        return 0;
    }
	/**
	 * 描述 商品 缓存信息
	 */
    @Override
    public Object createEmpty() { 
        return null;
    } 
	/**
	 * 描述 ItemSearch 接口响应内容处理
	 */
    @Override
    public Object parse(byte[] data){
        Vector vector = new Vector();
        try{
            JSONObject result;
            JSONArray itemsArray;
            String str;
            str = new String(data, "UTF-8");
            // An empty body, a reply without itemsArray, and any exception all return null; an
            // empty itemsArray returns an empty Vector.
            if(str.length() != 0) {
                result = new JSONObject(str);
                int j = 0;
                if(result.has("totalResults")) {
					// totalResults must parse as an int, or the whole reply is discarded.
					setTotal(Integer.parseInt(result.getString("totalResults")));
				}
                if(result.has("itemsArray")){
                    itemsArray = result.getJSONArray("itemsArray");
                    // Caps the rows at page step times page size: step 2 and size 20 allow 40
                    // items even if more arrive.
                    for(j = 0; j < itemsArray.length() && j < getPageStep() * getPageSize(); j++){
                        Map map;
                        JSONObject item;
                        item = itemsArray.getJSONObject(j);
                        map = new HashMap(); 
                        if(item.has("title")){
                            str = item.getString("title");
                            // \r\n is replaced first, so a two-character line break becomes one
                            // space, not two; HTML entities are unescaped afterwards.
                            map.put("title", EntityUnescaper.unescape((str.replaceAll("\r\n", " ")).replaceAll("\n", " ").replaceAll("\r", " ")));
                        }
                        // These five keys get fixed defaults that nothing later in the loop
                        // changes.
                        map.put("postage", "");
                        map.put("type", "");
                        map.put("zpbz", "false");
                        map.put("qtth", "false");
                        map.put("rsms", "false");
                        if(item.has("price")){
                            // The trailing 元 is stripped here because view_str appends " 元" after
                            // the price.
                            priceText = "价格：￥ " + item.getString("price").replace("元", "");
                            map.put("price", priceText);
                        } else {
                            // An item without a price gets an empty one, not the previous item's.
                            priceText = "价格：￥ ";
                            map.put("price", priceText);
                        }
                        if(item.has("pic_path"))
                            map.put("pic_path", item.getString("pic_path"));
                        if(item.has("location"))
                            map.put("location", item.getString("location"));
                        if(item.has("sold"))
                            soldText = "售出笔数：" + item.getString("sold");
                        else
                            soldText = "售出笔数：0";    
                        map.put("sold", soldText);
                        if(item.has("userType"))
                            map.put("userType", item.getString("userType"));
                        if(item.has("ratesum")){
                            // userType "1" gets a fixed icon and a sum of 0. Other types, and an
                            // item without userType, draw the icon from ratesum, which must parse
                            // as an int.
                            if("1".equals(item.optString("userType"))){
                                ratingSum = "0";
                                background = TaoApplication.context.getResources().getDrawable(R.drawable.r);
                                background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
                                ratingSpan = new ImageSpan(background, ImageSpan.ALIGN_BASELINE);
                            } else {
                                ratingSum = item.getString("ratesum");
                                // rateToBitmap picks the icon from the numeric sum; a ratesum that
                                // is not an integer throws, and the whole reply returns null.
                                background = SearchListAdapter.rateToBitmap(Integer.parseInt(ratingSum), TaoApplication.context);
                                background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
                                ratingSpan = new ImageSpan(background, ImageSpan.ALIGN_BASELINE);
                            }
                            map.put("ratesum", ratingSum);
                        } else {
                            // An item without a rating sum shows no rating icon, not the previous item's.
                            ratingSpan = null;
                        }
                        // isInLimitPromotion is read with getString, so every item must carry it
                        // or the JSONException discards the whole reply; only "true" keeps
                        // priceWithRate.
                        if("true".equals(item.getString("isInLimitPromotion"))){
                            map.put("priceWithRate", item.getString("priceWithRate"));
                        } else {
                            map.put("priceWithRate", "");
                        }
                        if(item.has("auctionURL")){
                            map.put("auctionURL", item.getString("auctionURL"));
                        }
                        if(item.has("item_id")){
                            map.put("item_id", item.getString("item_id"));
                        }
                        if(item.has("userId")){
                            map.put("userId", item.getString("userId"));
                        }
                        if(item.has("nick")){
                            map.put("nick", item.getString("nick"));
                        }
                        if(item.has("fastPostFee")){
                            // A present fastPostFee is shown as its amount in 元; an absent one
                            // shows the seller-pays text.
                            postageText = "运费:   " +item.getString("fastPostFee") + " 元";
                        } else {
                            postageText = "运费:   卖家承担运费";
                        }
                        map.put("fastPostFee", postageText);
                        // The first line is 7 characters long, including its newline. The "." at
                        // index 5 is the placeholder covered by the rating icon span, if any.
                        str = "卖家信誉：.\n" + priceText + " 元\n" + postageText + "\n" +soldText;
                        SpannableString spannableString = new SpannableString(str);
                        if(ratingSpan != null)
                            spannableString.setSpan(ratingSpan, 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//信誉图标
                        // Red runs from index 10, the ￥ sign, to the end of priceText. For price
                        // 12.50, priceText "价格：￥ 12.50" has length 10, so indices 10 to 17 colour
                        // "￥ 12.50" and leave " 元" black. Changing the first line or the price
                        // prefix moves these offsets.
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 10, priceText.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //价格字体颜色
                        map.put("view_str", spannableString);
                        vector.add(map);
                    }      
                } else {
                	vector = null;
                }
            } else {
            	vector = null;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            vector = null;
        }
        return vector;
    }
	/**
	 * 描述 构造接口Url
	 */
    @Override
    public String buildUrl(String baseUrl) { 
        // baseUrl is not used: the URL always starts from TaoApplication.searchBaseUrl and then
        // adds the device identifiers.
        Map<String, String> map;
        StringBuffer stringbuffer;
        map = buildParams();
        stringbuffer = new StringBuffer();
        stringbuffer.append(TaoApplication.searchBaseUrl);
        stringbuffer.append("&imei=");
        stringbuffer.append(DeviceUtils.getImei());
        stringbuffer.append("&imsi=");
        stringbuffer.append(DeviceUtils.getImsi());
        stringbuffer.append("&ttid=");
        stringbuffer.append(DeviceUtils.getTtidInfo());
        stringbuffer.append("&q=");
        // Only the search text is URL-encoded; the other values are appended as stored.
        stringbuffer.append(UrlCoder.encode(map.get("search"), "UTF-8"));
        stringbuffer.append("&n=");
        stringbuffer.append(map.get("page_size"));
        stringbuffer.append("&page=");
        stringbuffer.append(map.get("page"));
        // Optional filters are appended only when present in the paging parameters, and in this
        // fixed order.
        if(map.containsKey("start_price")){
            stringbuffer.append("&start_price=");
            stringbuffer.append(map.get("start_price"));
        }
        if(map.containsKey("end_price")){
            stringbuffer.append("&end_price=");
            stringbuffer.append(map.get("end_price"));
        }
        if(map.containsKey("user_type")){
            stringbuffer.append("&user_type=");
            stringbuffer.append(map.get("user_type"));
        }
        if(map.containsKey("shipping")){
            stringbuffer.append("&shipping=");
            stringbuffer.append(map.get("shipping"));
        }
        if(map.containsKey("sort")){
            stringbuffer.append("&sort=");
            stringbuffer.append(map.get("sort"));
        }
        if(map.containsKey("loc")){
            stringbuffer.append("&loc=");
            stringbuffer.append(map.get("loc"));
        }
        if(map.containsKey("catmap")){
            stringbuffer.append("&catmap=");
            stringbuffer.append(map.get("catmap"));
        }
        return stringbuffer.toString();
    }
    @Override
    public Object decode(Object obj){
        return null;
    }
}//class end
