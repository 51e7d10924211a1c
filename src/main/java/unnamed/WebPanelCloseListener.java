package unnamed;

import android.view.View;

class WebPanelCloseListener implements View.OnClickListener {
	final WwContactPopup popup;

	WebPanelCloseListener(WwContactPopup paramWebPanel) {
		this.popup = paramWebPanel;
	}

	/**
	 * Dismisses the popup, then applies the same reset as the dismiss listener so the next opening
	 * starts from a blank page.
	 */
	public void onClick(View paramView) {
		this.popup.popupWindow.dismiss();
		this.popup.webView.clearView();
		this.popup.webView.loadUrl("about:blank");
		this.popup.pageBlank = true;
		this.popup.webView.setVisibility(8);
		this.popup.progressView.setVisibility(0);
	}
}
