/*
 * Close button of the contact popup: it dismisses the popup and resets the web view to a blank
 * page, hidden behind the progress view for the next open.
 */
package unnamed;

import android.view.View;

class WebPanelCloseListener implements View.OnClickListener {
	final WwContactPopup popup;

	WebPanelCloseListener(WwContactPopup popup) {
		this.popup = popup;
	}

	public void onClick(View view) {
		this.popup.popupWindow.dismiss();
		this.popup.webView.clearView();
		this.popup.webView.loadUrl("about:blank");
		this.popup.pageBlank = true;
		this.popup.webView.setVisibility(View.GONE);
		this.popup.progressView.setVisibility(View.VISIBLE);
	}
}
