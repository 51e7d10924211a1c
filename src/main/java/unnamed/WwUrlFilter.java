/*
 * Checks are tried in order and the first match wins, so a contact or message URL that also looks
 * like a login page still passes through. Returning true tells the caller the URL was taken over
 * through the handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

/**
 * 旺旺URL的监听：
 * 1. wwcontactUrl和wwmsgUrl的请求不处理
 * 2. 拦截对wwdialog_url的请求，启动wwdialog
 * 3. 拦截出现登录页面的请求，启动登录
 */
public class WwUrlFilter extends BaseHandlerTask {

	public WwUrlFilter(Handler handler) {
		super(handler);
	}

	@Override
	public boolean process(String unnormalizedUrl) {
		if (unnormalizedUrl!=null&&unnormalizedUrl.startsWith(TaoApplication.wwcontactUrl)) {		// wwcontactUrl不处理
			return false;
		} else if (unnormalizedUrl!=null&&unnormalizedUrl.startsWith(TaoApplication.wwmsgUrl)) {	// wwmsgUrl不处理
			return false;
		} else if (unnormalizedUrl!=null&&unnormalizedUrl.startsWith(TaoApplication.context.getResources().getString(R.string.wwdialog_url))) {		// 拦截对wwdialog_url的请求，启动wwdialog
			Message msg3637 = new Message();
			// The URL rides in obj so the receiver knows which dialog to open.
			msg3637.what = 3637;
			msg3637.obj = unnormalizedUrl;
			sendMessage(msg3637);//开"旺旺框"消息
			return true;
		} else if (AppUtil.containsAny(unnormalizedUrl, AppUtil.loginUrls)) {	//  拦截出现登录页面的请求，启动登录
			Message msg = new Message();
			msg.what = 2004;
			sendMessage(msg);
			return true;
		}
		return false;
	}
}
