/*
 * Builds a login call and reads its result into a LoginResult. buildUrl sends the URL-encoded
 * account, the password RSA-encrypted to hex, and the imei and imsi. parse copies sid, nick and
 * any optional fields from a successful response, and the error message otherwise.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest implements ResponseParser {

	private RSAPublicKey publicKey;
	String account;
	String password;
	String imei;
	String imsi;
	
	public LoginRequest(RSAPublicKey publicKey,String account, String password, String imei, String imsi) {
		this.publicKey = publicKey;
		this.account = account;
		this.password = password;
		this.imei = imei;
		this.imsi = imsi;
	}

	@Override
	public Object parse(byte[] response) {
		LoginResult loginres = new LoginResult(this);
		try {
			ApiResponse apires = new ApiResponse();
			String json = new String(response, "UTF-8");
			if(apires.parse(json).success) {
				JSONObject jobj = apires.data;
				loginres.sid = jobj.getString("sid");
				// token, time, userid and ecode are optional and are only assigned when present,
				// while sid and nick are read unconditionally.
				if(jobj.has("token")) {
					loginres.autoLogin = jobj.getString("token");
				}
				if(jobj.has("time")) {
					loginres.time = jobj.getString("time");
				}
				loginres.nick = jobj.getString("nick");
				if (jobj.has("userid")) {
					loginres.userId = jobj.getString("userid");
				}
				if (jobj.has("ecode")) {
					loginres.ecode = jobj.getString("ecode");
				}
			} else {
				// Reached only on an unsuccessful response, and sid is not assigned on this path.
				loginres.message = apires.errorMessage;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// sid or nick missing: a failed login, not a partial one
			loginres.sid = null;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginres;
	}

	@Override
	public String buildUrl(String base) {
		TwcRequest request = new TwcRequest();
		request.apiName = "com.taobao.client.sys.login";
		request.params.put("username", UrlCoder.encode(account, "UTF-8"));
		try {
			// The key lives in a static field of RsaUtil, so it must be set here before
			// encryptToHex reads it.
			RsaUtil.publicKey = this.publicKey;
			String encryptedStr = RsaUtil.encryptToHex(password);
			request.params.put("password", new String(encryptedStr));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		request.params.put("imei", imei);
		request.params.put("imsi", imsi);
		return request.buildUrl(base);
	}

}
