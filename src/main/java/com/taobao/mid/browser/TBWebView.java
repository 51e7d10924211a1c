/*
 * A WebView subclass for the in-app browser that turns on JavaScript, sets a fixed user-agent
 * string and exposes a JsBridge under the name "GoBackAction" to page script. Each of the three
 * constructors wires up the same view client, chrome client and settings. Loads and some page
 * events are reported to the optional urlFilter task: loadUrl records each URL with setName,
 * htmlFinsh sends LOAD_FINSH, and back sends 88 when it cannot step back. setUrlFilter has to be
 * called before any of these reports can reach the filter, and loginUrl has to be set before
 * loadUrlLogin is used.
 */
package com.taobao.mid.browser;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

import unnamed.AppUtil;
import unnamed.BaseHandlerTask;
import unnamed.BrowserWebViewClient;
import unnamed.HtmlLoadTask;
import unnamed.SessionManager;
import unnamed.UrlCoder;

public class TBWebView extends WebView {
	public BaseHandlerTask urlFilter;
	private BrowserWebViewClient webViewClient;
	/**
	 * Message codes for the filter task; of these, only LOAD_FINSH is sent in this class.
	 */
	public static final int LOAD_FINSH = 2001;
	public static final int LOAD_ERR = 2002;
	public static final int LOAD_START = 2003;
	public static final int LOAD_LOGIN = 2004;
	public String loginUrl;
	Context context;
	public String itemid;
	public int token = 0;

	public TBWebView(Context context) {
		super(context);
		this.context = context;
		webViewClient = new BrowserWebViewClient(this);
		setWebChromeClient(new TBWebChromeClient(this));
		setWebViewClient(webViewClient);

		WebSettings settings = this.getSettings();
		settings.setUserAgentString("anclient");
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		this.setVerticalScrollbarOverlay(true);
		this.addJavascriptInterface(new JsBridge(), "GoBackAction");
	}

	public TBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		webViewClient = new BrowserWebViewClient(this);
		setWebChromeClient(new TBWebChromeClient(this));
		setWebViewClient(webViewClient);
		WebSettings settings = this.getSettings();
		settings.setUserAgentString("anclient");
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		this.setVerticalScrollbarOverlay(true);
		this.addJavascriptInterface(new JsBridge(), "GoBackAction");

	}

	public TBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		webViewClient = new BrowserWebViewClient(this);
		setWebViewClient(webViewClient);
		setWebChromeClient(new TBWebChromeClient(this));
		WebSettings settings = this.getSettings();
		settings.setUserAgentString("anclient");
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		this.setVerticalScrollbarOverlay(true);
		this.addJavascriptInterface(new JsBridge(), "GoBackAction");

	}

	/**
	 * Takes the redirect target out of a login URL and appends the sid to it. For example,
	 * "…?redirect_url=a%3Fb&x=1" is cut to "a%3Fb", then decoded to "a?b". With a null url the
	 * result is ""; with no redirect parameter, the sid is appended to "".
	 */
	private String getNewUrl(String url, String sid) {
		String realUrl = "";
		if (url != null) {
			int start = this.findRedirectUrlStart(url);
			// start + 1 < length means at least two characters must follow the '=', so a value of
			// zero or one character is skipped.
			if (start != -1 && start + 1 < url.length()) {
				String tmp = url.substring(start);
				int endIndex = tmp.indexOf("&");
				if (endIndex != -1)
					tmp = tmp.substring(0, endIndex);
				realUrl = UrlCoder.decode(tmp, "UTF-8");
			}
			realUrl = AppUtil.appendSid(realUrl, sid);

		}
		return realUrl;
	}

	/**
	 * The names are tried in array order and the first match wins, even if another name appears
	 * earlier in the URL. Case variants are listed separately because indexOf is case-sensitive.
	 * The result is the index just past the '='.
	 */
	private int findRedirectUrlStart(String url) {
		String paramNames[] = new String[] { "TPL_redirect_url=",
				"tpl_redirect_url=", "redirectURL=", "redirect_url=" };
		String param = null;
		int paramSize = paramNames.length;
		if (url == null || url.length() <= 0)
			return -1;
		for (int k = 0; k < paramSize; k++) {
			param = paramNames[k];
			int index = url.indexOf(param);
			if (index != -1) {
				return index + param.length();
			}
		}
		return -1;
	}


	/**
	 * When the session has a sid and the URL's sid differs from it, the session sid is appended;
	 * in every other case the URL comes back unchanged.
	 */
	public String FilterSid(String url) {
		String oldSid = SessionManager.getInstance(context).getSid();
		if (oldSid == null)
			return url;
		if (AppUtil.getSid(url).equals(oldSid))
			return url;
		else {
			url = AppUtil.appendSid(url, oldSid);
		}
		return url;
	}

	/**
	 * Returns canGoBack(), or false when the previous entry is about:blank; in that case nothing
	 * is navigated.
	 */
	public boolean back() {
		boolean result = canGoBack();
		WebBackForwardList wbl = this.copyBackForwardList();
		int index = this.copyBackForwardList().getCurrentIndex();
		if (index >= 1
				&& ("about:blank".equals(this.copyBackForwardList()
						.getItemAtIndex(index - 1).getUrl()))) {
			result = false;
		} else {
			// the entries up to the current one: forward entries are not counted
			int size = index + 1;
			// Jumps straight to the first history entry: at index 3, size is 4 and
			// goBackOrForward(-3) lands on entry 0. With fewer entries, a single goBack is done.
			if (size >= 3) {
				goBackOrForward(-(size - 1));
			} else {
				goBack();
			}
		}
		// Tells the filter that there was no step back, either because the history bottom was
		// reached or because the previous page was about:blank.
		if (!result) {
			Message msg = new Message();
			// back to the bottom of the history
			msg.what = 88;
			if (urlFilter != null) {
				urlFilter.sendMessage(msg);
			}
		}
		return result;
	}

	/**
	 * getNewUrl turns a null loginUrl into "" before the appended sid, so that result is what gets
	 * loaded.
	 */
	public void loadUrlLogin(String sid) {
		String url = this.getNewUrl(this.loginUrl, sid);
		this.loadUrl(url);
	}

	@Override
	public void loadUrl(String url) {
		// The URL is recorded on the filter before navigation starts, so anything the page reports
		// later is tied to this URL.
		if (urlFilter != null) {
			urlFilter.setName(url);
		}
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map extraHeaders) {
		if (urlFilter != null) {
			urlFilter.setName(url);
		}
		// Releases before FROYO have no header overload, so there the extra headers are dropped.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			super.loadUrl(url);
		} else {
			super.loadUrl(url, extraHeaders);
		}
	}

	public void setUrlFilter(BaseHandlerTask urlFilter) {
		this.urlFilter = urlFilter;
	}

	@Override
	public void destroy() {
		// The cache, including disk files, is cleared first, because the view cannot be used once
		// super.destroy has run.
		this.clearCache(true);
		super.destroy();
	}

	public void htmlFinsh() {
		Message msg = new Message();
		msg.what = LOAD_FINSH;
		if (urlFilter != null) {
			urlFilter.sendMessage(msg);
		}
	}

	/**
	 * Returns true for every URL.
	 */
	public boolean getAliPay(String Url) {
		return true;

	}

	/**
	 * itemid is set before Thread.start, so the value is visible to the task running on the new
	 * thread.
	 */
	public void loadDetail(String id) {
		itemid = id;
		HtmlLoadTask loadTask = new HtmlLoadTask(this);
		new Thread(loadTask).start();

	}

	/** What page script reaches as "GoBackAction": these calls only, not the view itself. */
	public class JsBridge {
		/**
		 * The bridge methods run on the WebView's JavaScript thread and pass straight through to
		 * the view's methods of the same name.
		 */
		@JavascriptInterface
		public boolean back() {
			return TBWebView.this.back();
		}

		@JavascriptInterface
		public void htmlFinsh() {
			TBWebView.this.htmlFinsh();
		}

		@JavascriptInterface
		public void loadDetail(String id) {
			TBWebView.this.loadDetail(id);
		}

		@JavascriptInterface
		public void loadUrlLogin(String sid) {
			TBWebView.this.loadUrlLogin(sid);
		}

		@JavascriptInterface
		public String FilterSid(String url) {
			return TBWebView.this.FilterSid(url);
		}

		@JavascriptInterface
		public boolean getAliPay(String Url) {
			return TBWebView.this.getAliPay(Url);
		}
	}

}
