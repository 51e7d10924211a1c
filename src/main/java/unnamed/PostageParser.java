/*
 * Parses a postage reply into a PostageResult. The bytes are decoded as UTF-8 JSON, and each of
 * postage, type, zpbz, qtth and rsms is copied only when present. Any exception, including null
 * input or bad JSON, is swallowed, so the caller gets the result with whatever fields were set
 * before the failure. Empty input gives an empty result.
 */
package unnamed;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import org.json.JSONObject;

public class PostageParser implements ResponseParser {
  private String postageUrl;

  @Override
  public Object parse(byte[] data) {
    PostageResult pr = new PostageResult();
    try {
      String t = new String(data, "UTF-8");
      if (t.length() > 0) { // 解析非空
        JSONObject o = new JSONObject(t);
        if (o.has("postage")) {
          pr.postage = o.getString("postage");
        }
        if (o.has("type")) {
          pr.type = o.getString("type");
        }
        if (o.has("zpbz")) {
          pr.zpbz = o.getString("zpbz");
        }
        if (o.has("qtth")) {
          pr.qtth = o.getString("qtth");
        }
        if (o.has("rsms")) {
          pr.rsms = o.getString("rsms");
        }
      }
    } catch (Exception e) {
    }
    return pr;
  }

  @Override
  public String buildUrl(String auctionId) {
    // auctionId is not used here. If setPostageUrl was never called, string concatenation appends
    // the text "null".
    return TaoApplication.context.getResources().getString(R.string.detail_postage_url) + postageUrl;
  }

  public void setPostageUrl(String postageUrl) {
    this.postageUrl = postageUrl;
  }
}
