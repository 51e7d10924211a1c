/*
 * Shows a web page, mainly a chat session, in a full-screen dialog and reuses the loaded page
 * while the same URL is asked for again. showUrl loads any URL. showChat also needs a session id
 * from SessionManager. When no id comes back at once, showChat keeps the recipient and URL in
 * fields so that a later message 1, carrying the id in obj, loads the page from handleMessage.
 * close resets currentUrl, so the next request reloads.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;
import com.taobao.mid.browser.TBWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 旺旺会话弹出窗
 */
public class WwChatPopup implements Handler.Callback {

	private Dialog dialog;
	/**
	 * Extra request headers sent with every load while the map is non-empty; destroyWebView
	 * empties it, so later loads go without them.
	 */
	private HashMap headers=new HashMap();
	private String toUser;
	private String url;
	/**
	 * 同一用户只在同一URL上请求多次，不重复请求
	 */
	private String currentUrl;
	private TBWebView webView;
	private Handler handler;
	private RelativeLayout layout;
	private ViewGroup parentLayout;
	private View progressLayout;
	private View anchorView;
	private static final int NOTICE = 0;
	private static final int SUCCESS = 1;

	public WwChatPopup(ViewGroup parentLayout, View anchorView, Activity activity) {
		LayoutInflater inflater=LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.popup_ww_communicate,null);
		layout=(RelativeLayout) contentView.findViewById(R.id.ww_layout);
		dialog = new Dialog(activity, R.style.TBDialog);
		this.anchorView=anchorView;
		handler=new Handler(this);
		webView=(TBWebView) layout.findViewById(R.id.ww_webview);
		webView.setUrlFilter(new CloseDialogHandler(handler));
		progressLayout=layout.findViewById(R.id.progress_layout);
		this.parentLayout=parentLayout;
		currentUrl=null;
		layout.setOnClickListener(new LoginClickListener(this));
		
		headers.put("Referer", "http://m.taobao.com");
	}

	/**
	 * The recipient's GBK bytes are Base64-encoded, then that text is URL-encoded as UTF-8.
	 * returnUrl is a resource prefix plus url, also URL-encoded. The method returns null when a
	 * resource is missing or GBK is unsupported, and callers then load nothing.
	 */
	private String buildChatUrl(String toUser, String url, String sid) {
		String wangwangUrl;
		try {
			wangwangUrl = TaoApplication.context.getResources().getString(
					R.string.wwdialog_url)
					+ "to_user="
					+ UrlCoder.encode(new String(Base64.encode(toUser
							.getBytes("GBK")), "GBK"), "UTF-8")
					+ "&sid="
					+ sid
					+ "&vm=clt"
					+ "&ttid="
					+ DeviceUtils.getTtidInfo()
					+ "&returnUrl="
					+ UrlCoder.encode(TaoApplication.context.getResources()
							.getString(R.string.ww_return_url) + url, "UTF-8");
		} catch (Resources.NotFoundException e) {
			wangwangUrl=null;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			wangwangUrl=null;
			e.printStackTrace();
		}
		return wangwangUrl;
	}

	public void close() {
		currentUrl=null;
		dialog.dismiss();
		// After dismissing, the page is blanked and its history cleared, so the old page is not
		// kept for the next show.
		webView.loadUrl("about:blank");
		webView.clearHistory();
	}
	
	public void showUrl(String url){
		// For the same URL as last time, only the dialog is shown again, with no reload.
		if(!isCurrentUrl(url)){
			currentUrl=url;
			if(headers.size()>0){
				webView.loadUrl(url, headers);
			}else{
				webView.loadUrl(url);
			}
			showDialog();
		}else{
			showDialog();
		}
	}
	
	public void showChat(String to,String url){
		if(!isCurrentUrl(url)){
			this.toUser=to;
			this.url=url;
			SessionManager sessionManager=SessionManager.getInstance(TaoApplication.context);
			sessionManager.resetReady();
			sessionManager.setLayout((RelativeLayout) parentLayout);
			// A non-null sid lets the chat load right away. A null sid returns early without
			// marking the URL current, leaving the SUCCESS case of handleMessage to finish with
			// the stored toUser and url.
			String sid=sessionManager.putHandler(14, handler);
			if(sid==null){
				return;
			}
			currentUrl=url;
			// The handler is unregistered once an id is in hand, here and in the SUCCESS and
			// NOTICE cases of handleMessage.
			sessionManager.removeHandler(14);
			String wangwangUrl = buildChatUrl(to, url, sid);
			if (wangwangUrl != null) {
				if(headers.size()>0){
					webView.loadUrl(wangwangUrl,headers);
				}else{
					webView.loadUrl(wangwangUrl);
				}
				showDialog();
			}
		}else{
			showDialog();
		}
	}

	public void showDialog() {
		if (dialog != null) {
			WindowManager wm = (WindowManager) TaoApplication.context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// The content is set on every show at the display's full pixel size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels,dm.heightPixels);
			dialog.setContentView(layout,params);
			dialog.show();
		}
	}
	
	public boolean isCurrentUrl(String url){
		// False while nothing is loaded, so a first request always loads.
		return currentUrl!=null?currentUrl.equals(url):false;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void destroyWebView() {
		webView.destroy();
		headers.clear();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==TBWebView.LOAD_FINSH){
			progressLayout.setVisibility(View.INVISIBLE);
		} else if(msg.what==TBWebView.LOAD_ERR){
			progressLayout.setVisibility(View.INVISIBLE);
			Toast toast = Toast.makeText(TaoApplication.context, TaoApplication.context.getResources().getString(R.string.notice_wwloadfailed), 5000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else  if (msg.what == SUCCESS) {
			// Builds the chat URL from the toUser and url kept by showChat and the session id in
			// msg.obj. The handler is unregistered only when that URL was built.
			currentUrl=url;
			String wangwangUrl = buildChatUrl(toUser, url, (String) msg.obj);
			if (wangwangUrl != null) {
				if (headers.size() > 0) {
					webView.loadUrl(wangwangUrl, headers);
				} else {
					webView.loadUrl(wangwangUrl);
				}
				showDialog();
				SessionManager sessionManager = SessionManager.getInstance(TaoApplication.context);
				sessionManager.removeHandler(14);
			}
			return true;
		} else if (msg.what == NOTICE) {
			// Only unregisters the handler; nothing is loaded.
			SessionManager sessionManager =SessionManager.getInstance(TaoApplication.context);
			sessionManager.removeHandler(14);
			return true;
		} else if (msg.what == 1002111 || msg.what == 88) {
			close();
			return true;
		}
		return true;
	}
}
