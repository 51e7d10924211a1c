package unnamed;

import android.os.Message;
import android.view.View;

class WebPanelToggleListener implements View.OnClickListener {
	final WwContactPopup popup;

	WebPanelToggleListener(WwContactPopup paramWebPanel) {
		this.popup = paramWebPanel;
	}

	/**
	 * TitleBarController treats 3633 as Wangwang login and 3634 as logout. Logging out also closes
	 * the popup and blanks its page.
	 */
	public void onClick(View paramView) {
		if (!(this.popup.loggedIn)) {
			this.popup.setLoggedIn(true);
			Message localMessage2 = new Message();
			localMessage2.what = 3633;
			this.popup.handler.sendMessage(localMessage2);
		} else {
			this.popup.popupWindow.dismiss();
			this.popup.setLoggedIn(false);
			this.popup.webView.clearView();
			this.popup.webView.loadUrl("about:blank");
			this.popup.pageBlank = true;
			Message localMessage1 = new Message();
			localMessage1.what = 3634;
			this.popup.handler.sendMessage(localMessage1);			
		}
	}
}
