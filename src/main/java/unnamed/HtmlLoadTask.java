/*
 * Fetches an item description as HTML on the calling thread and shows it in a TBWebView. The work
 * is bracketed by LOAD_START and LOAD_FINSH messages to the view's urlFilter when one is set. Each
 * run increments view.token, and the fetched page is shown only if no later run has changed the
 * token. LOAD_FINSH is sent whether or not the result was shown.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.TaoApplication;
import com.taobao.mid.browser.TBWebView;

public class HtmlLoadTask implements Runnable {
  final TBWebView view;

  public HtmlLoadTask(TBWebView view) {
    this.view = view;
  }

  @Override
  public void run() {
    int mytoken = ++view.token;
    Message msgsuc = new Message();
    msgsuc.what = TBWebView.LOAD_START;
    if (view.urlFilter != null) {
      view.urlFilter.sendMessage(msgsuc);
    }
    ItemDescRequest task = new ItemDescRequest(view.itemid);
    HttpFetcher fetcher = new HttpFetcher(task, null, TaoApplication.context);
    // The fetch blocks this thread, which is why the display step below is handed to the view with
    // post instead of being called directly.
    final String desStr = (String) fetcher.fetch(null);

    // 期间若有新的加载请求，则丢弃本次结果
    if (mytoken == view.token) {
      // Shown only if no newer load started during the fetch, on the UI thread that owns the view.
      view.post(new Runnable() {
        @Override
        public void run() {
          view.loadDataWithBaseURL("about:blank", desStr, "text/html", "utf-8", "");
        }
      });
    }
    Message msgsucfinsh = new Message();
    msgsucfinsh.what = TBWebView.LOAD_FINSH;
    if (view.urlFilter != null) {
      view.urlFilter.sendMessage(msgsucfinsh);
    }
  }
}
