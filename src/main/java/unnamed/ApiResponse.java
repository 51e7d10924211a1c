/*
 * Turns a JSON reply of the form in the class comment into public fields and derives success from
 * the "ret" array. parse fills this object in place and returns it. Malformed JSON, or a reply
 * with no "SUCCESS::..." entry, leaves success false.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API协议―返回码规范<code>{"api":"test.api.info","v":"1","ret":["SUCCESS::OK"],"data":[{"name":"b","age":1}]}</code>
 */
public class ApiResponse {
  public String api;
  public String version;
  public String errorCode;
  public String errorMessage;
  public JSONObject data;
  public boolean success;

  public ApiResponse parse(String data) {
    success = false;
    try {
      JSONObject json = new JSONObject(data);
      api = json.getString("api");
      version = json.getString("v");
      JSONArray ret = json.getJSONArray("ret");
      int count = ret.length();
      // Each entry is split at its first "::", and the last entry with a separator decides
      // success: ["E1::bad","SUCCESS::OK"] ends true but keeps errorCode E1. Entries without "::"
      // are skipped.
      for (int i = 0; i < count; ++i) {
        String s = ret.getString(i);
        int offset = s.indexOf("::");
        if (offset >= 0) {
          String key = s.substring(0, offset);
          String message = s.substring(offset + 2);
          if ("SUCCESS".equals(key)) {
            success = true;
          } else {
            success = false;
            errorCode = key;
            errorMessage = message;
          }
        }
      }
      // This is read after ret, so a reply without "data" throws here, and the catch turns an
      // earlier SUCCESS back to false.
      this.data = json.getJSONObject("data");
    } catch (JSONException e) {
      e.printStackTrace();
      success = false;
    }
    return this;
  }
}
