/*
 * Any URL containing the close-dialog address, even with extra query text, makes process send
 * message 1002111 through the base class and return true; null or other URLs return false.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class CloseDialogHandler extends BaseHandlerTask {

	public CloseDialogHandler(Handler mainHandler) {
		super(mainHandler);
	}

	@Override
	public boolean process(String url) {
		boolean status = false;
		if (url != null) {
			if (url.contains("http://im.wap.shop.example/chat/close_dialog.htm")) {
				Message msg = Message.obtain();
				msg.what = 1002111;
				sendMessage(msg);
				status = true;				
			}
		}
		return status;
	}
}
