/*
 * Toggles ww login for the contact popup. Logging in sets the flag and sends 3633; logging out
 * closes the popup, blanks the page and sends 3634. TitleBarController.handleMessage treats these
 * codes as login and logout.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class WebPanelToggleListener implements View.OnClickListener {
	final WwContactPopup popup;

	WebPanelToggleListener(WwContactPopup popup) {
		this.popup = popup;
	}

	public void onClick(View view) {
		if (!(this.popup.loggedIn)) {
			this.popup.setLoggedIn(true);
			Message message = new Message();
			message.what = 3633;
			this.popup.handler.sendMessage(message);
		} else {
			this.popup.popupWindow.dismiss();
			this.popup.setLoggedIn(false);
			this.popup.webView.clearView();
			this.popup.webView.loadUrl("about:blank");
			this.popup.pageBlank = true;
			Message message = new Message();
			message.what = 3634;
			this.popup.handler.sendMessage(message);			
		}
	}
}
