/*
 * Dialog listener that confirms the pending result held in the given client's result field,
 * whichever button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.browser.TBWebChromeClient;

/*
 * 网页的对话框
 */
public class WebConfirmListener implements DialogInterface.OnClickListener {
	final TBWebChromeClient client;
	public WebConfirmListener(TBWebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.result.confirm();
	}
}
