package unnamed;

import android.widget.PopupWindow;

class WebPanelDismissListener implements PopupWindow.OnDismissListener {
	final WwContactPopup popup;

	WebPanelDismissListener(WwContactPopup paramWebPanel) {
		this.popup = paramWebPanel;
	}

	/**
	 * Resets the panel for the next opening: a blank page, pageBlank set, the web view hidden and
	 * progress shown.
	 */
	public void onDismiss() {
		this.popup.webView.clearView();
		this.popup.webView.loadUrl("about:blank");
		this.popup.pageBlank = true;
		this.popup.webView.setVisibility(8);
		this.popup.progressView.setVisibility(0);
	}
}
