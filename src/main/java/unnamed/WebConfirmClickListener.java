/*
 * Dialog button listener that calls confirm on the result object held by the given
 * TBWebChromeClient, whichever button it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.browser.TBWebChromeClient;

public class WebConfirmClickListener implements DialogInterface.OnClickListener {
  final TBWebChromeClient client;

  public WebConfirmClickListener(TBWebChromeClient client) {
    this.client = client;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    client.result.confirm();
  }
}
