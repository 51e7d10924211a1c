/*
 * Paged client for the category search call. buildUrl turns the current paging parameters into a
 * request URL. parse turns the JSON reply into a Vector of category maps, stores the raw reply in
 * ForecastCache and then advances or ends paging. createEmpty reads a stored reply back for the
 * same query, category and page index, and decode feeds a cached String through the same parse.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTask extends PagingState implements ObjectCodec, ResponseParser
{
	/**
	 * 处理 接口响应类
	 */
    private ForecastCache cache;
    private StringBuffer buffer;
    
    public CategoryTask(Context context){
        buffer = new StringBuffer(3072);
        cache = ForecastCache.getInstance(context);
    }

    @Override
    public long encode(Object obj){
        return 0;
    }
	/**
	 * 描述 搜索商品 缓存信息
	 */
    @Override
    public Object createEmpty(){
        // The cache key is q followed directly by catId: q "shoes" and catId "50" give "shoes50".
        // nextIndex must be a decimal string, or parseInt throws.
        Map params = buildParams();
        String query = (String) params.get("q");
        String catId = (String) params.get("catId");
        return cache.loadPage(query + catId, Integer.parseInt((String) params.get("nextIndex")));
    }
	/**
	 * 描述 category 接口响应内容处理
	 */
    @Override
    public Object parse(byte[] data) { 
    	try{
            ApiResponse response = new ApiResponse();
            String str = new String(data, "UTF-8");
            Log.i("category result--------------------------------------", str);
            // An empty body yields null and leaves the paging state untouched.
            if(str.length() < 1){
                return null;
            }
            int i = 0;
            // Only a successful response is read; otherwise control falls through to the final
            // return null.
            if(response.parse(str).success){
                JSONObject categoryData = response.data.getJSONObject("categoryData");
                JSONArray catList = categoryData.getJSONArray("catList");
                int j = catList.length();
                Vector vector = new Vector();
                for(;i < j;i++){
                    Map map = new HashMap();
                    JSONObject category = catList.getJSONObject(i);
                    // Each entry copies five string fields. A missing key throws JSONException, so
                    // the call returns null with nothing cached and no partial list.
                    map.put("catId", category.getString("catId"));
                    map.put("leaf", category.getString("leaf"));
                    map.put("name", category.getString("name"));
                    map.put("num", category.getString("num"));
                    map.put("url", category.getString("url"));
                    vector.addElement(map);
                }
                String query = (String)buildParams().get("q");
                String catId = (String)buildParams().get("catId");
                // Caches the raw reply text under the same key and index that createEmpty reads.
                cache.insertPage(query + catId, str, Integer.parseInt((String)buildParams().get("nextIndex")));
                // A bottom of "true" marks the last page; any other value takes the server's
                // nextIndex for the next request.
                if(categoryData.getString("bottom").equals("true")){
                    setFinished(true);
                } else{
                    setFinished(false);
                    setNextIndex(Integer.parseInt(categoryData.getString("nextIndex")));
                }
                return vector;	
            }
        } catch(UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        } catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return null;
    
    }
	/**
	 * 描述 构造接口Url
	 */
    @Override
    public String buildUrl(String baseUrl) { 
    	TwcRequest twcrequest = new TwcRequest();
        // The request carries the current paging parameters, and TwcRequest builds the final URL
        // from baseUrl.
        twcrequest.apiName = "com.taobao.search.api.getCategory";
        twcrequest.params.putAll(buildParams());
        baseUrl = twcrequest.buildUrl(baseUrl);
        Log.i("category url----------------------------------------------------", baseUrl);
        return baseUrl;
    }
    @Override
    public Object decode(Object obj){
        // Null gives null; otherwise the String is turned into bytes and parsed like a fresh
        // reply.
        if(obj == null) {
			return null;
		} else {
			return parse(((String)obj).getBytes());
		}
    }
}//class close
