/*
 * Runs when the contact popup is dismissed and resets its web view to a blank page behind the
 * progress view, so the next open starts in the loading state.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

class WebPanelDismissListener implements PopupWindow.OnDismissListener {
	final WwContactPopup popup;

	WebPanelDismissListener(WwContactPopup popup) {
		this.popup = popup;
	}

	public void onDismiss() {
		this.popup.webView.clearView();
		this.popup.webView.loadUrl("about:blank");
		this.popup.pageBlank = true;
		this.popup.webView.setVisibility(View.GONE);
		this.popup.progressView.setVisibility(View.VISIBLE);
	}
}
