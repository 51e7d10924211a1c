/*
 * URL filter that reports login-page URLs to its handler as TBWebView.LOAD_LOGIN.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.mid.browser.TBWebView;

public class DialogUrlFilter extends BaseHandlerTask {

	public DialogUrlFilter(Handler handler) {
		super(handler);
	}

	@Override
	public boolean process(String unnormalizedUrl) {
		// Returns true to mark the URL as handled; nothing happens when the inherited name is null
		// or equals the URL.
		if (name!=null && !name.equals(unnormalizedUrl) && AppUtil.containsAny(unnormalizedUrl, AppUtil.loginUrls)) {
			Message msg = new Message();
			msg.what = TBWebView.LOAD_LOGIN;
			sendMessage(msg);
			return true;
		}
		return false;
	}

}
