package unnamed;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import org.json.JSONObject;

public class PostageParser2 implements ResponseParser
{
  private String url;

  // 把响应字节按 UTF-8 转成 JSON，取出其中的字段封装成 ItemDetail 返回。
  public Object parse(byte[] bytes)
  {
    ItemDetail detail = new ItemDetail();
    try
    {
      // Any failure, including null bytes or invalid JSON, is caught, and the fields read so far
      // are returned.
      String str = new String(bytes, "UTF-8");
      // An empty body returns an empty ItemDetail.
      if (str.length() > 0)
      {
        JSONObject json = new JSONObject(str);
        // Missing keys leave a field unset; getString turns non-string values into text.
        if (((JSONObject)json).has("postage"))
          ((ItemDetail)detail).postage = ((JSONObject)json).getString("postage");
        if (((JSONObject)json).has("type"))
          ((ItemDetail)detail).type = ((JSONObject)json).getString("type");
        if (((JSONObject)json).has("zpbz"))
          ((ItemDetail)detail).zpbz = ((JSONObject)json).getString("zpbz");
        if (((JSONObject)json).has("qtth"))
          ((ItemDetail)detail).qtth = ((JSONObject)json).getString("qtth");
        if (((JSONObject)json).has("rsms"))
          ((ItemDetail)detail).rsms = ((JSONObject)json).getString("rsms");
        if (((JSONObject)json).has("location"))
          ((ItemDetail)detail).location = ((JSONObject)json).getString("location");
        if (((JSONObject)json).has("sold"))
          ((ItemDetail)detail).sold = ((JSONObject)json).getString("sold");
        if (((JSONObject)json).has("nick"))
          ((ItemDetail)detail).nick = ((JSONObject)json).getString("nick");
        if (((JSONObject)json).has("userId"))
            ((ItemDetail)detail).userId = (((JSONObject)json).getString("userId"));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return detail;
  }

  public String buildUrl(String baseurl)
  {
    // baseurl is ignored. If setUrl was never called, the literal "null" is appended.
    String str = TaoApplication.context.getResources().getString(R.string.detail_postage_url);
    return str + this.url + "&imei=" + DeviceUtils.getImei()+ "&imsi=" + DeviceUtils.getImsi() + "&ttid="+DeviceUtils.getTtidInfo();
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
}
