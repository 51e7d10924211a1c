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

/**
 * Parses category responses and caches each raw response page. The cache key is q followed by
 * catId, together with the page index.
 */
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
        // Every object gets a timeout of 0.
        return 0;
    }
	/**
	 * 描述 搜索商品 缓存信息
	 */
    @Override
    public Object createEmpty(){
        // Reads the cached page for the current q, catId and nextIndex. nextIndex must be a
        // numeric string, or parseInt throws.
        Object localObject = buildParams();
        String str1 = (String)((Map) localObject).get("q");
        String str2 = (String)((Map)localObject).get("catId");
        localObject = cache.loadPage(str1 + str2, Integer.parseInt((String)((Map) localObject).get("nextIndex")));
        return localObject;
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
            // An empty body returns null. An unsuccessful response and any exception also return
            // null.
            if(str.length() < 1){
                return null;
            }
            int i = 0;
            if(response.parse(str).success){
                JSONObject jsonobj1 = response.data.getJSONObject("categoryData");
                JSONArray jsonarr1 = jsonobj1.getJSONArray("catList");
                int j = jsonarr1.length();
                Vector vector = new Vector();
                for(;i < j;i++){
                    Map map = new HashMap();
                    JSONObject jsonobj2 = jsonarr1.getJSONObject(i);
                    map.put("catId", jsonobj2.getString("catId"));
                    map.put("leaf", jsonobj2.getString("leaf"));
                    map.put("name", jsonobj2.getString("name"));
                    map.put("num", jsonobj2.getString("num"));
                    map.put("url", jsonobj2.getString("url"));
                    vector.addElement(map);
                }
                String str2 = (String)buildParams().get("q");
                String str3 = (String)buildParams().get("catId");
                // The raw response text is cached, not the parsed list; decode turns such text
                // back into a list through parse.
                cache.insertPage(str2 + str3, str, Integer.parseInt((String)buildParams().get("nextIndex")));
                // A "bottom" of "true" ends paging. Otherwise the server's nextIndex becomes the
                // next page to request.
                if(jsonobj1.getString("bottom").equals("true")){
                    setFinished(true);
                } else{
                    setFinished(false);
                    setNextIndex(Integer.parseInt(jsonobj1.getString("nextIndex")));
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
        twcrequest.apiName = "com.taobao.search.api.getCategory";
        twcrequest.params.putAll(buildParams());
        baseUrl = twcrequest.buildUrl(baseUrl);
        Log.i("category url----------------------------------------------------", baseUrl);
        return baseUrl;
    }
    @Override
    public Object decode(Object obj){
        if(obj == null) {
			return null;
		} else {
			return parse(((String)obj).getBytes());
		}
    }
}//class close
