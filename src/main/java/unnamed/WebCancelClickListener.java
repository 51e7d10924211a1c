package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.browser.TBWebChromeClient;

public class WebCancelClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
  final TBWebChromeClient client;

  public WebCancelClickListener(TBWebChromeClient client) {
    this.client = client;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    // Answers the client's pending result with cancel, whichever button was pressed.
    client.result.cancel();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // The dialog left with the back key: the page's script gets cancel and goes on.
    client.result.cancel();
  }
}
