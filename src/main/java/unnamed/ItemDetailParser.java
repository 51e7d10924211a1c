/*
 * Turns a JSON response into an ItemDetail and builds the request URL for it; setUrl must run
 * before buildUrl.
 */
package unnamed;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import org.json.JSONObject;

public class ItemDetailParser implements ResponseParser
{
  private String url;

  // 把响应字节按 UTF-8 转成 JSON，取出其中的字段封装成 ItemDetail 返回。
  public Object parse(byte[] bytes)
  {
    ItemDetail detail = new ItemDetail();
    try
    {
      String str = new String(bytes, "UTF-8");
      // An empty body returns a detail with no fields set; keys missing from the JSON leave their
      // fields untouched.
      if (str.length() > 0)
      {
        JSONObject json = new JSONObject(str);
        if (json.has("postage"))
          detail.postage = json.getString("postage");
        if (json.has("type"))
          detail.type = json.getString("type");
        if (json.has("zpbz"))
          detail.zpbz = json.getString("zpbz");
        if (json.has("qtth"))
          detail.qtth = json.getString("qtth");
        if (json.has("rsms"))
          detail.rsms = json.getString("rsms");
        if (json.has("location"))
          detail.location = json.getString("location");
        if (json.has("sold"))
          detail.sold = json.getString("sold");
        if (json.has("nick"))
          detail.nick = json.getString("nick");
        if (json.has("userId"))
            detail.userId = json.getString("userId");
      }
    }
    catch (Exception e)
    {
      // On a bad encoding or a JSON error the detail is still returned, holding any fields copied
      // before the failure.
      e.printStackTrace();
    }
    return detail;
  }

  public String buildUrl(String baseurl)
  {
    // baseurl is ignored: the URL is the detail_postage_url resource, then this.url as is, then
    // imei, imsi and ttid parameters; before setUrl the text null is inserted.
    String str = TaoApplication.context.getResources().getString(R.string.detail_postage_url);
    return str + this.url + "&imei=" + DeviceUtils.getImei()+ "&imsi=" + DeviceUtils.getImsi() + "&ttid="+DeviceUtils.getTtidInfo();
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
}
