/*
 * Click listener that fades out the owning login popup on any click.
 */
package unnamed;

import android.view.View;

class ClickCloseListener implements View.OnClickListener {

	final LoginPopup owner;

	ClickCloseListener(LoginPopup loginPopup) {
		this.owner = loginPopup;
	}

	@Override
	public void onClick(View v) {
		owner.fadeOut();
	}
}
