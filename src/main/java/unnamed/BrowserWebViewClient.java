/*
 * Passes WebView callbacks on to the owning TBWebView. Page start, finish and error each post a
 * fresh message to its urlFilter handler. Every navigation is first offered to urlFilter.process,
 * and a URL it does not claim goes through webView.FilterSid before default handling. A null
 * urlFilter drops the events and intercepts nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.mid.browser.TBWebView;

public class BrowserWebViewClient extends WebViewClient {
    final TBWebView webView;
    public BrowserWebViewClient(TBWebView webView ) {
        this.webView=webView;
    }
    
    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
            boolean isReload) {  
        WebBackForwardList list = view.copyBackForwardList();  
        int size = list.getSize();  
        // 上一条记录是 about:blank 时清除历史记录。
        if (size >= 2 && "about:blank".equals(view.copyBackForwardList().getItemAtIndex(size-2).getUrl())) {  
            // Reached only with at least two entries, so index size-2 (the entry before the
            // current one) exists; with [about:blank, page] that is index 0, the blank page, so
            // the history is wiped and back cannot return to it.
            view.clearHistory();  
        }  
        super.doUpdateVisitedHistory(view, url, isReload);  
    }   
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A new Message is built for each event, because one Message object cannot be queued
        // twice.
        Message m=new Message();
        m.what = TBWebView.LOAD_FINSH;
        if(webView.urlFilter != null)
        webView.urlFilter.sendMessage(m);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Message m=new Message();
        m.what = TBWebView.LOAD_START;
        if(webView.urlFilter != null)
        webView.urlFilter.sendMessage(m);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode,  
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Message m=new Message();
        m.what = TBWebView.LOAD_ERR;
        if(webView.urlFilter != null)
            webView.urlFilter.sendMessage(m);
        LogUtil.log(0,
                "webview error: " + errorCode + "  " + description + "  " + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载。
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        LogUtil.log(
                0,
                "shouldOverrideUrlLoading " + url);
        // loginUrl records every requested URL, whether or not the filter claims it.
        webView.loginUrl = url;
        boolean filtered = false;
        if(webView.urlFilter != null)
        {
        	filtered = webView.urlFilter.process(url);
                if(filtered)
                LogUtil.log(
                        0,
                        "shouldOverrideUrlLoading true");
        }
        if(!filtered)
        {
        	webView.FilterSid(url);
	        LogUtil.log(
	                0,
	                "shouldOverrideUrlLoading false " + url);
	        // The default result lets the WebView load the URL itself; returning true below means
	        // the filter claimed it and the WebView does not load it.
	        return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }
}
