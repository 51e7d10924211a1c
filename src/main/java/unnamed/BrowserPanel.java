/*
 * Drives an embedded web view inside a layout the caller supplies: it opens pages, shows a loading
 * view while they load, and routes login and navigation events. The web view's URL filter and the
 * panel share one handler whose callback is handleMessage, so filter and page events both come
 * back here on that handler's thread. The parent hears from the panel only through parentHandler
 * as code 150, sent when back has no history or on code 88.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.R;
import com.taobao.mid.browser.TBWebView;

public class BrowserPanel implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

	private Activity activity;
	private Handler handler;
	private Handler parentHandler;
	private RelativeLayout container;
	private TBWebView webView;
	private ImageButton backButton;
	private View loadingView;
	private TextView titleText;

	private String currentUrl;

	/**
	 * The layout must have a RelativeLayout holding the back button at child 0, the web view at
	 * child 2 and the loading view at child 3; any other shape fails the casts.
	 */
	public BrowserPanel(Activity activity, ViewGroup container, String info,
			Handler handler) {
		this.activity = activity;
		this.handler = new Handler(this);
		this.container = (RelativeLayout) container;
		this.parentHandler = handler;

		webView = (TBWebView) this.container.getChildAt(2);
		backButton = (ImageButton) ((RelativeLayout) this.container.getChildAt(0)).getChildAt(0);

		backButton.setOnClickListener(this);
		loadingView = this.container.getChildAt(3);
		titleText = (TextView) container.findViewById(R.id.browser_text);

		webView.setUrlFilter(new DialogUrlFilter(this.handler));
		webView.requestFocus();
		webView.setOnTouchListener(this);
		webView.setOnClickListener(this);
		
		currentUrl = null;
	}

	public void dismiss() {
		SessionManager.getInstance(activity).hidePanel();
	}

	public void open(String url, String info) {
		webView.loadUrl("about:blank");
		// Loading about:blank first drops the old page; the suffix starts with an ampersand, so
		// url is expected to already carry a query string.
		webView.loadUrl(url + "&vm=clt");
		titleText.setText(info);
		
		this.currentUrl = url;
	}
	
	/**
	 * A null currentUrl never matches, and neither does a null url.
	 */
	public boolean isCurrentUrl(String url){
		webView.requestFocus();
		return currentUrl!=null && currentUrl.equals(url);
	}

	public void reset() {
		webView.clearHistory();
		webView.clearView();
		webView.invalidate();
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void clearUrl(){
		currentUrl = null;
	}

	public void release() {
		webView.destroy();
		currentUrl = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			SessionManager.getInstance(activity).removeHandler(7);
			break;
		case 1:
			SessionManager.getInstance(activity).removeHandler(7);
			webView.loadUrlLogin((String) msg.obj);
			break;
		case TBWebView.LOAD_START:
			loadingView.setVisibility(View.VISIBLE);
			break;
		case TBWebView.LOAD_FINSH:
			loadingView.setVisibility(View.INVISIBLE);
			break;
		case 59:// 网页内部跳转
			webView.loadUrl((String) msg.obj);
			break;
		// A login page was hit: hand the layout to the session manager, reset its login state and
		// register this panel's handler under key 7, which cases 0 and 1 remove again.
		case TBWebView.LOAD_LOGIN:
			SessionManager sm = SessionManager.getInstance(activity);
			sm.setLayout(container);
			sm.resetReady();
			sm.clearSid();
			sm.putHandler(7, handler);
			break;
		case 88:
			parentHandler.sendEmptyMessage(150);
		}
		return false;
	}

	@Override
	public void onClick(View sourceView) {
		if (sourceView.getId() == R.id.back) {
			if (!webView.back()) {
				// if there is no url in history
				parentHandler.sendEmptyMessage(150);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		webView.requestFocus();
		return false;
	}

}
