/*
 * Shows a TBWebView and a progress layout found in the given container. The BaseHandlerTask is
 * both the web view's URL filter and the holder of panelHandler, whose messages arrive in
 * handleMessage: load start shows the progress, finish or error hides it, and an error clears
 * ready.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.taobao.mid.R;
import com.taobao.mid.browser.TBWebView;

// 装载 webview 的弹出面板。
// 继承自 AbstractPopupView，需要实现自己的 start 和 stop 方法。
// 内部包含了一个自定义的 TBWebView 和一个进度条。
public class WebViewPanel extends AbstractPopupView implements Handler.Callback {
    private TBWebView webView;
    private View progressLayout;
    private BaseHandlerTask task;
    private Handler panelHandler;

    // 构造函数，参数是容器视图，上下文，要加载的链接，url过滤器。
    public WebViewPanel(ViewGroup container, Activity activity, String url, BaseHandlerTask task) {
        super(container,url);
        this.task = task;
        panelHandler = new Handler(this);
        this.task.setHandler(panelHandler);
        webView = (TBWebView)container.findViewById(R.id.webview);
        webView.setUrlFilter(this.task);
        WebSettings set = webView.getSettings();
        set.setSupportZoom(true);
        // Replaces the whole user agent with the fixed string anclient.
        set.setUserAgentString("anclient");
        progressLayout = container.findViewById(R.id.progress_layout);
        
        this.url = url;
    }

    // 实现父类的开始方法。
    @Override
    public void start() {
        // 含有 HTTP 的按网址加载，否则按商品详情加载。
        progressLayout.setVisibility(View.VISIBLE);
        // With a null or empty url nothing loads, yet the progress stays shown and ready is still
        // set. The HTTP test ignores case, so a value starting with https loads as a URL and a
        // bare value such as 12345 goes to loadDetail.
        if(url != null && url.length() != 0)
        {
            if(url.toUpperCase().contains("HTTP"))
            {
                // 加载新网址前先停止当前的加载。
                webView.stopLoading();
                webView.loadUrl(url);
            }
            else
                webView.loadDetail(url);
        }
        ready = true;
    }

    @Override
    public void setUrl(String url)
    {
        // Only stores the url; start must run again to load it.
        super.setUrl(url);
    }
    @Override
    public void stop() {
        // A destroyed WebView cannot be used again, so start must not follow stop.
        webView.destroy();
    }
    
    @Override
    public void clear() {
        progressLayout.setVisibility(View.INVISIBLE);
        // handleMessage compares against this exact string, so the two must stay in step.
        webView.loadUrl("about:black");
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == TBWebView.LOAD_START){
            progressLayout.setVisibility(View.VISIBLE);
        }
        // These are separate ifs, so LOAD_ERR both hides the progress and clears ready.
        if(msg.what == TBWebView.LOAD_FINSH||msg.what == TBWebView.LOAD_ERR)
        {
            // A finish or error for the placeholder URL that clear() loads leaves the progress layout as it is.
            if(!"about:black".equals(webView.getUrl()))
            progressLayout.setVisibility(View.INVISIBLE);
        }
        if(msg.what == TBWebView.LOAD_ERR){
            ready = false;
        }
        return true;
    }

}
